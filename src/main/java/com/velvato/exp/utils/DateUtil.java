/*
 * Date formatting that only forwards to FriendDateFormat.formatTime.
 */
package com.velvato.exp.utils;

import com.velvato.common.utils.FriendDateFormat;

public class DateUtil {

	/** A millisecond time as yyyy-MM-dd. */
	public static String formatEnDate(long time) {
		return FriendDateFormat.formatTime(time);
	}
}
