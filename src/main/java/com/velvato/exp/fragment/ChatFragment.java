/*
 * Runs one conversation. It reads the target id from the activity intent and loads stored messages
 * into a MessageAdapter. Typed text, recorded voice, pictures and files are turned into EMMessage
 * objects that all pass through sendMessage, which stores each one locally and appends it; refresh
 * reloads from the local store. New messages arrive through an ordered broadcast receiver that is
 * registered only between onResume and onPause. Picture, file, preset and service actions are
 * handed to the host activity through IChatActivity.onCommand.
 */
package com.velvato.exp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.context.AppContext;
import com.velvato.common.storage.ExternalFileStorage;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.MakeCustomFileName;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.MessageAdapter;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.interfaces.IChatActivity;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.stubs.microphone.Microphone;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 群聊会话：消息列表、输入框，发送文字、图片、文件和语音
 */
public class ChatFragment extends Fragment implements View.OnClickListener {
	/**
	 * Only results carrying this request code and RESULT_OK reset a message for resending.
	 */
	private static final int RESEND_REQUEST = 5;

	private String toChatUser;
	/**
	 * Read once in onActivityCreated to show or hide the preset entry, so setFromQuestionPage must
	 * be called before then.
	 */
	private boolean fromQuestionPage = false;
	private LocalDataManager mLocalDataManager;
	private MessageAdapter adapter;
	private ListView listView;
	private EditText etSend;
	private Button btnVoiceMode;
	private View btnSpeak;
	private View layMore;
	/**
	 * Shared between the camera click and upLoadCameraPicture, which uses it to find the same
	 * cached photo.
	 */
	private long captureTime;
	private Microphone recorder;
	private File voiceFile;
	private long recordStartTime;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// Only messages for this conversation are taken. abortBroadcast stops lower-priority
			// receivers of the ordered broadcast from also handling them; other messages pass
			// through untouched.
			if (message != null && toChatUser.equals(message.getTo())) {
				abortBroadcast();
				MessageUtil.handlerNewMessage(context, message);
				refresh();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getActivity().getIntent();
		// Chat type 1, which is also the default when the extra is missing, reads userId; any
		// other type reads groupId.
		toChatUser = intent.getIntExtra("chatType", 1) == 1 ? intent.getStringExtra("userId")
				: intent.getStringExtra("groupId");
		mLocalDataManager = LocalDataManager.getInstance(getActivity());
		View view = getView();
		listView = (ListView) view.findViewById(R.id.lv_chat);
		etSend = (EditText) view.findViewById(R.id.et_chat_send);
		btnVoiceMode = (Button) view.findViewById(R.id.btn_chat_voice_mode);
		btnSpeak = view.findViewById(R.id.btn_chat_speak);
		layMore = view.findViewById(R.id.lay_chat_more);
		btnVoiceMode.setOnClickListener(this);
		view.findViewById(R.id.btn_chat_more).setOnClickListener(this);
		view.findViewById(R.id.btn_chat_send).setOnClickListener(this);
		view.findViewById(R.id.tv_chat_picture).setOnClickListener(this);
		view.findViewById(R.id.tv_chat_camera).setOnClickListener(this);
		view.findViewById(R.id.tv_chat_file).setOnClickListener(this);
		view.findViewById(R.id.tv_chat_service).setOnClickListener(this);
		View tvPreset = view.findViewById(R.id.tv_chat_preset);
		tvPreset.setOnClickListener(this);
		tvPreset.setVisibility(fromQuestionPage ? View.VISIBLE : View.GONE);
		btnSpeak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts recording, release stops and sends, and a cancelled gesture stops
				// and discards. Returning true keeps the rest of the gesture coming to this
				// listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecord(true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecord(false);
				}
				return true;
			}
		});

		adapter = new MessageAdapter(getActivity());
		listView.setAdapter(adapter);
		refresh();
		if (getActivity() instanceof IChatActivity) {
			((IChatActivity) getActivity()).getGroupMemberInfo();
		}
		EMMessage message = intent.getParcelableExtra("message");
		// Skipped when state is restored, so recreating the activity does not send the intent's
		// message a second time.
		if (message != null && savedInstanceState == null) {
			sendMessage(message);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 5 places this receiver in the ordered broadcast so it can consume messages
		// before lower-priority receivers see them.
		filter.setPriority(5);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_send:
			String text = etSend.getText().toString();
			// Whitespace-only text is ignored, but the untrimmed text is what gets sent.
			if (!TextUtils.isEmpty(text.trim())) {
				etSend.setText("");
				sendMessage(ChatMessageUtils.makeTextMessage(text));
			}
			break;
		case R.id.btn_chat_voice_mode:
			// The speak button's visibility acts as the mode flag: hidden means switch to voice,
			// and visible means switch back to the keyboard.
			boolean toVoice = btnSpeak.getVisibility() != View.VISIBLE;
			btnSpeak.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			etSend.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			btnVoiceMode.setText(toVoice ? R.string.screensb_chat_keyboard : R.string.screensb_chat_voice);
			if (toVoice) {
				hideKeyboard();
			}
			break;
		case R.id.btn_chat_more:
			layMore.setVisibility(layMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			setInputmethodHide();
			break;
		case R.id.tv_chat_picture:
			((IChatActivity) getActivity()).onCommand(1, null);
			break;
		case R.id.tv_chat_camera:
			captureTime = System.currentTimeMillis();
			PhotoPicker.startCapture(getActivity(), captureTime);
			break;
		case R.id.tv_chat_file:
			((IChatActivity) getActivity()).onCommand(2, null);
			break;
		case R.id.tv_chat_preset:
			((IChatActivity) getActivity()).onCommand(3, null);
			break;
		case R.id.tv_chat_service:
			((IChatActivity) getActivity()).onCommand(4, null);
			break;
		}
	}

	private void startRecord() {
		try {
			voiceFile = ExternalFileStorage.getDocFile(getActivity(), System.currentTimeMillis() + ".amr");
			recorder = Microphone.record(voiceFile);
			recordStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			// If the file or recorder cannot be made, recorder stays null, so the matching
			// stopRecord returns without doing anything.
			recorder = null;
		}
	}

	private void stopRecord(boolean send) {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder = null;
		// Whole seconds come from integer division: 999 ms gives 0, which counts as too short,
		// while 1500 ms gives 1 and is sent.
		int seconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
		// A discarded or too-short recording deletes its file. The short-recording toast shows
		// only when the user meant to send.
		if (!send || seconds < 1) {
			voiceFile.delete();
			if (send) {
				ToastUtils.makeText(getActivity(), R.string.screensb_chat_voice_short, Toast.LENGTH_SHORT);
			}
			return;
		}
		// Voice goes out as a text message whose attributes carry mt 12, the local file path and
		// the duration in seconds.
		EMMessage message = ChatMessageUtils.makeTextMessage(getString(R.string.screensb_chat_voice_body));
		message.setAttribute("mt", 12);
		message.setAttribute("localPath", voiceFile.getAbsolutePath());
		message.setAttribute("d", seconds);
		sendMessage(message);
	}

	/**
	 * 存入本地并加到列表，由MessageAdapter上传（图片、语音）后调用SendMsg.do发出
	 */
	public void sendMessage(EMMessage message) {
		// Every message is stamped as a group chat from the current user to toChatUser before it
		// is stored, so callers only build the body and its attributes.
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setFrom(AppContext.getCurrentUser().getUri());
		message.setReceipt(toChatUser);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		message.setAttribute("mi", message.getMsgId());
		mLocalDataManager.insertChatMessage(message);
		adapter.appendData(message);
		listView.setSelection(adapter.getCount() - 1);
	}

	public void sendPicture(String path) {
		EMMessage message = ChatMessageUtils.makeTextMessage(getString(R.string.picture));
		message.setAttribute("mt", 1);
		// The extension check ignores case. Anything not ending in .png, such as .jpg or .webp, is
		// labelled image/jpeg.
		message.setAttribute("mm", path.toLowerCase(Locale.getDefault()).endsWith(".png") ? "image/png" : "image/jpeg");
		message.setAttribute("file", path);
		message.setAttribute("on", new MakeCustomFileName(getActivity(), path).getImgName());
		sendMessage(message);
	}

	public void upLoadCameraPicture() {
		// Builds the cache path from the captureTime set by the camera click, so this call must
		// follow that click on the same fragment instance.
		sendPicture(PhotoPicker.getCachePhotoUri(getActivity(), captureTime).getPath());
	}

	public void sendFileDocument(String filename, String objectName) {
		EMMessage message = ChatMessageUtils.makeTextMessage(filename);
		message.setAttribute("mt", 1);
		message.setAttribute("fn", filename);
		message.setAttribute("on", objectName);
		// Only a .pdf object name gives application/pdf; every other name is labelled
		// application/msword.
		message.setAttribute("mm", objectName.toLowerCase(Locale.getDefault()).endsWith(".pdf")
				? "application/pdf" : "application/msword");
		sendMessage(message);
	}

	/**
	 * 从本地库重新加载；正在显示的消息保留原对象（发送状态在其上），新读到的标为已读
	 */
	public void refresh() {
		List<EMMessage> list = mLocalDataManager.queryChatMessageByGroupIdAsc(toChatUser);
		// Messages on screen are keyed by msgId so that reloaded copies can be swapped for them.
		HashMap<String, EMMessage> shown = new HashMap<String, EMMessage>();
		for (EMMessage message : adapter.getList()) {
			shown.put(message.getMsgId(), message);
		}
		for (int i = 0; i < list.size(); i++) {
			EMMessage message = list.get(i);
			if (shown.containsKey(message.getMsgId())) {
				list.set(i, shown.get(message.getMsgId()));
			} else if (message.isUnread()) {
				// Only messages not already shown are marked read, and each change is written back
				// immediately.
				message.setUnread(false);
				mLocalDataManager.updateChatMessageStatus(message);
			}
		}
		adapter.clear();
		adapter.appendData(list);
		listView.setSelection(list.size() - 1);
	}

	public void refresh(int position) {
		refresh();
		// Restores the given position after the reload, since refresh itself always jumps to the
		// last row.
		listView.setSelection(position);
	}

	public MessageAdapter getAdapter() {
		return adapter;
	}

	public void setMemberInfoMap(HashMap<String, String> nameMap, HashMap<String, String> headMap,
			HashMap<String, Integer> certifyMap) {
		adapter.setMemberInfoMap(nameMap, headMap, certifyMap);
	}

	public void copyMessage(Intent data) {
		// The message must have a TextMessageBody, because the body is cast to it before its text
		// is copied.
		EMMessage message = adapter.getItem(data.getIntExtra("position", -1));
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessageBody) message.getBody()).getMessage()));
	}

	public void setSendText(String text) {
		etSend.setText(text);
		etSend.setSelection(etSend.length());
	}

	public void setFromQuestionPage(boolean fromQuestionPage) {
		this.fromQuestionPage = fromQuestionPage;
	}

	public void setInputmethodHide() {
		AndroidUtil.setInputmethodHide(getActivity(), etSend);
	}

	public void hideKeyboard() {
		setInputmethodHide();
		layMore.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESEND_REQUEST && resultCode == Activity.RESULT_OK) {
			// Puts the chosen message back into CREATE status, saves that status, and refreshes
			// the adapter so the row redraws.
			EMMessage message = adapter.getItem(data.getIntExtra("position", -1));
			message.status = EMMessage.Status.CREATE;
			mLocalDataManager.updateChatMessageStatus(message);
			adapter.refresh();
		}
	}
}
