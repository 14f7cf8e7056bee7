/*
 * Alerts once by vibrating for 500 ms, then plays the default notification sound if one resolves.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

public class RingAndVibratorUtil {

	/**
	 * 振动并播放系统提示音
	 */
	public static void callVibratorAndRing(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone returns null when no sound resolves, and then playing is skipped.
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
