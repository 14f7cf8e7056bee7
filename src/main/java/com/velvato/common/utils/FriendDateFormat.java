/*
 * Turns timestamps into relative text with Chinese unit suffixes, and formats dates as strings.
 * friendlyTime accepts a date string, epoch milliseconds or a Date. It settles on seconds,
 * minutes, hours or days ago, and falls back to a month-day or a full date beyond 30 days. The
 * SimpleDateFormat instances are kept per thread because that class is not thread-safe. toDate and
 * isToday share the full-date pattern.
 */
package com.velvato.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FriendDateFormat {
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Month-day with no year.
			return new SimpleDateFormat("MM月dd日");
		}
	};
	
	private static final ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Uses the default locale. friendlyTime and isToday compare its output strings to test
			// for the same calendar day, and toDate parses with it.
			return new SimpleDateFormat("yyyy年MM月dd日");
		}
	};

	public static String friendlyTime(String sdate) {
		Date time = toDate(sdate);
		return friendlyTime(time);
	}
	
	public static String friendlyTime(long milliseconds) {
		Date time = new Date(milliseconds);
		return friendlyTime(time);
	}
	
	public static String friendlyTime(Date time){
		if(time == null){
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		LogUtil.i("frienddateformate", "year:" + year);
		boolean isYear = false;
		Calendar nowcal = Calendar.getInstance();
		nowcal.setTime(new Date());
		Calendar datecal = Calendar.getInstance();
		datecal.setTime(time);
		if(nowcal.get(Calendar.YEAR) == datecal.get(Calendar.YEAR)){
			isYear = true;
		}
		// 判断是否是同一天
		String curDate = dateFormater3.get().format(cal.getTime());
		String paramDate = dateFormater3.get().format(time);
		if (curDate.equals(paramDate)) {
			// On the same date, under one minute shows seconds (at least 1), under one hour shows
			// minutes, and otherwise whole hours. For example, 90 minutes ago gives hour 1 and
			// "1小时前".
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0) {
				// A time less than an hour ahead on the same date clamps to minutes 0 and then to
				// "1秒前".
				int minutes = (int) Math.max((cal.getTimeInMillis() - time
						.getTime()) / 60000, 0);
				if (minutes == 0) {
					ftime = Math.max(
							(cal.getTimeInMillis() - time.getTime()) / 1000, 1)
							+ "秒前";
				} else {
					ftime = Math.max(
							(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
							+ "分钟前";
				}
			} else {
				ftime = hour + "小时前";
			}
			return ftime;
		}

		// Day counts come from epoch milliseconds divided by one day, so day boundaries fall at
		// UTC midnight, not local midnight. That is why days can still be 0 here after the local
		// dates differed.
		long lt = time.getTime() / 86400000;
		long ct = cal.getTimeInMillis() / 86400000;
		int days = (int) (ct - lt);
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0) {
				ftime = Math.max((cal.getTimeInMillis() - time.getTime())
						/ 60000, 1)
						+ "分钟前";
			} else {
				ftime = hour + "小时前";
			}
		} else if (days >= 1 && days <= 30) {
			// For example, 20 hours ago on the previous date gives days 1 and hour 20, so "20小时前".
			// Exactly 48 hours ago gives days 2 and "2天前".
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if(hour < 24){
				ftime = hour + "小时前";
			}else {
				ftime = days + "天前";
			}
		} 
		else if(days>30){
			if(isYear){
				ftime = dateFormater2.get().format(time);
			}else{
				ftime = dateFormater3.get().format(time);
			}
		}
		return ftime;
	}

	/**
	 * The text parses with the pattern "yyyy年MM月dd日"; on a parse failure it returns null, which
	 * friendlyTime turns into "Unknown".
	 */
	public static Date toDate(String sdate) {
		try {
			return dateFormater3.get().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}
	
	public static boolean isToday(long milliseconds){
		Date time = new Date(milliseconds);
		boolean result = false;
		if(time == null){
			return result;
		}
		
		// Compares formatted calendar dates in the default time zone, unlike the UTC day count in
		// friendlyTime.
		Calendar cal = Calendar.getInstance();
		// 判断是否是同一天
		String curDate = dateFormater3.get().format(cal.getTime());
		String paramDate = dateFormater3.get().format(time);
		if (curDate.equals(paramDate)) {
			result = true;
		}
		return result;
	}

	/**
	 * 将时间戳格式化为字符串
	 *
	 * @param time
	 *            毫秒时间戳
	 * @param formatType
	 *            1:yyyy-MM-dd, 其他:yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime(long time, int formatType) {
		SimpleDateFormat dateFormat;
		switch (formatType) {
		case 1:
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			break;

		default:
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			break;
		}

		// format receives the long boxed as a Long and reads it as epoch milliseconds. A new
		// formatter is built on every call.
		return dateFormat.format(time);
	}

	/**
	 * 将时间戳格式化为 yyyy-MM-dd
	 *
	 * @param time
	 *            毫秒时间戳
	 */
	public static String formatTime(long time) {
		return formatTime(time, 1);
	}
}
