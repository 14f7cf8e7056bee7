/*
 * Each voice message row gets its own listener, but the MediaPlayer, the playing flag and the
 * listener that started playback are static, so only one voice plays across all rows. A click
 * first stops whatever is playing, then starts this message unless it was the one playing. The
 * host activity must implement IChatActivity, which records the id of the playing message for that
 * comparison. The adapter is refreshed whenever playback stops.
 */
package com.velvato.exp.listener;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.interfaces.IChatActivity;

import java.io.File;

/**
 * 点击播放语音消息；再次点击正在播放的语音则停止。一次只播放一条。
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * This is true from the moment playback starts until stopPlayVoice. While it is true,
	 * currentPlayListener and mediaPlayer refer to the playing voice.
	 */
	public static boolean isPlaying = false;
	private static VoicePlayClickListener currentPlayListener;
	private static MediaPlayer mediaPlayer;

	private final EMMessage message;
	private final ImageView voiceIconView;
	private final ImageView iv_read_status;
	private final BaseAdapter adapter;
	private final Activity activity;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView iv_read_status,
			BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.voiceIconView = voiceIconView;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// The play id is read before stopping, because stopPlayVoice clears it; a click on the
			// playing row therefore only stops it.
			boolean same = message.getMsgId().equals(((IChatActivity) activity).getPlayMsgId());
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		try {
			// The recorded file for own messages, otherwise the downloaded copy.
			File file = new File(message.getStringAttribute("localPath", ""));
			if (!file.exists()) {
				// This falls back to the file MyFileStorage keeps under the message's on
				// attribute. If that cannot be played either, the exception is logged and nothing
				// plays.
				file = MyFileStorage.getMyFile(activity, message.getStringAttribute("on", ""));
			}
			playVoice(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playVoice(String path) throws Exception {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		// The shared state is set only after prepare succeeded, so a failed prepare leaves
		// isPlaying false and the earlier listener untouched.
		isPlaying = true;
		currentPlayListener = this;
		((IChatActivity) activity).setPlayMsgId(message.getMsgId());
		mediaPlayer.start();
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.anim.voice_from_icon : R.anim.voice_to_icon);
		((AnimationDrawable) voiceIconView.getDrawable()).start();
		// Only received voices are marked listened, and only once. The new status hides the unread
		// mark and is saved through LocalDataManager.
		if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
			message.setListened(true);
			iv_read_status.setVisibility(View.INVISIBLE);
			LocalDataManager.getInstance(activity).updateChatMessageStatus(message);
		}
	}

	/**
	 * This also runs on completion. It resets the icon to the still image, releases the player and
	 * clears the play id before notifying the adapter, so the rows redraw without the animation.
	 */
	public void stopPlayVoice() {
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
		mediaPlayer.stop();
		mediaPlayer.release();
		isPlaying = false;
		((IChatActivity) activity).setPlayMsgId(null);
		adapter.notifyDataSetChanged();
	}
}
