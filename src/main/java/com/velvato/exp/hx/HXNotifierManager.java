/*
 * Turns incoming chat messages into status-bar notices. onNewMsg reads the message's nt attribute
 * and uses it as the notification id, as the PendingIntent request code, and, through tabOf, to
 * pick the MainActivity tab. Because the id is the nt value, cancelNotiflerByNoticeType with the
 * same value removes that notice. Sound and vibration follow the settings that GStoneChatLib
 * writes through PreferenceUtils.
 */
package com.velvato.exp.hx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.gstonechat.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态栏通知：每种通知类型（消息的 nt，聊天消息为 0）占一条，新的替换旧的。
 */
public class HXNotifierManager {
	private static final String CHANNEL_ID = "gstone_notice";

	/** The message of the last notice shown. */
	public static EMMessage NOTICE_MESSAGE;

	private final Context context;

	HXNotifierManager(Context context) {
		this.context = context;
	}

	public static void cancelNotiflerByNoticeType(Context context, int noticeType) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This cancels by id only, which matches the notify in onNewMsg, because both use the
		// notice type and no tag.
		nm.cancel(noticeType);
	}

	/**
	 * Tapping the notice opens MainActivity on the tab that shows it (extras "main_tab",
	 * "message"). The user's own messages are not announced.
	 */
	public void onNewMsg(EMMessage message) {
		if (message.direct == EMMessage.Direct.SEND) {
			return;
		}
		NOTICE_MESSAGE = message;
		// A message without nt counts as type 0, the chat type, so all plain chat messages share
		// one notice and each new one replaces the last.
		int noticeType = message.getIntAttribute("nt", 0);
		String content = context.getString(R.string.chat_new_message_notify);
		// When the message carries em_apns_ext JSON with an em_push_title, that title replaces the
		// default text. Bad JSON is logged and the default is kept.
		String apnsExt = message.getStringAttribute("em_apns_ext", "");
		if (!TextUtils.isEmpty(apnsExt)) {
			try {
				content = new JSONObject(apnsExt).optString("em_push_title", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(MainActivity.MAIN_TAB, tabOf(noticeType));
		intent.putExtra("message", message);
		// Using noticeType as the request code gives one PendingIntent per type.
		// FLAG_UPDATE_CURRENT puts the newest message's extras into it, matching the notice that
		// replaces the older one under the same id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, noticeType, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from API 26. Creating one that already exists does not add a second, so
		// calling this on every notice leaves one channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.add_friend)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		PreferenceUtils preferences = PreferenceUtils.getInstance(context);
		// The defaults are built from two bits: sound on and vibrate off gives DEFAULT_SOUND, and
		// both off gives 0, a silent notice.
		builder.setDefaults((preferences.getSettingMsgSound() ? NotificationCompat.DEFAULT_SOUND : 0)
				| (preferences.getSettingMsgVibrate() ? NotificationCompat.DEFAULT_VIBRATE : 0));
		nm.notify(noticeType, builder.build());
	}

	/**
	 * For example, nt 15 gives TAB_CIRCLE and nt 16 gives TAB_MINE. Any type not listed, such as
	 * 1001, opens TAB_HOME.
	 */
	private static int tabOf(int noticeType) {
		switch (noticeType) {
		case 0:
			return MainActivity.TAB_CHAT;
		case 15:
			return MainActivity.TAB_CIRCLE;
		case 1:
			return MainActivity.TAB_QUESTION;
		case 7:
		case 9:
		case 10:
		case 16:
			return MainActivity.TAB_MINE;
		default:
			return MainActivity.TAB_HOME;
		}
	}
}
