/*
 * Reads and writes two switches for new-message alerts, sound and vibration, in a private
 * SharedPreferences file. Every getInstance call builds a fresh wrapper over that same file. Both
 * switches read true until they are first set.
 */
package com.velvato.gstonechat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新消息提醒的声音、振动设置，默认都开启
 */
public class PreferenceUtils {
	private static final String PREFERENCE_NAME = "gstone_chat_setting";
	private static final String KEY_MSG_SOUND = "msg_sound";
	private static final String KEY_MSG_VIBRATE = "msg_vibrate";
	private SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * This is not a singleton: each call opens the same preferences file again, so instances share
	 * the stored values but no fields.
	 */
	public static PreferenceUtils getInstance(Context context) {
		return new PreferenceUtils(context);
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean sound) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// following getter already sees the new value.
		preferences.edit().putBoolean(KEY_MSG_SOUND, sound).apply();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		preferences.edit().putBoolean(KEY_MSG_VIBRATE, vibrate).apply();
	}
}
