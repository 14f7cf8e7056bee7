/*
 * A CountDownTimer that writes a payment countdown into an optional TextView on each tick, and
 * formats second counts as mm:ss or hh:mm:ss text, optionally with Chinese unit characters. onTick
 * divides the remaining time by the stored interval and passes that count to secToTime, which pads
 * each field through unitFormat.
 */
package com.velvato.common.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class ITimerCount extends CountDownTimer {

	/**
	 * Time units in milliseconds; DAY is 86,400,000, which still fits in an int.
	 */
	public static final int MILLISECOND = 1;
	public static final int SECOND = (1000 * MILLISECOND);
	public static final int MINUTE = (60 * SECOND);
	public static final int HOUR = (60 * MINUTE);
	public static final int DAY = (24 * HOUR);

	long countDownInterval;
	TextView tv;

	public ITimerCount(long millisInFuture, long countDownInterval,
			TextView tv) {
		super(millisInFuture, countDownInterval);
		this.countDownInterval = countDownInterval;
		this.tv = tv;
	}
	public ITimerCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.countDownInterval = countDownInterval;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Converts remaining time into a count of intervals; with an interval of 1000 ms, 65000 ms
		// left gives 65, which shows as 01:05. The two-argument constructor leaves tv null, in
		// which case nothing is shown.
		if (tv == null) {
			return;
		}
		int tick = (int) (millisUntilFinished / countDownInterval);
		// A count of zero, meaning less than one interval remains, shows the timeout text instead
		// of 00:00.
		if (tick == 0) {
			tv.setText("超时关闭");
		} else {
			tv.setText("支付倒计时: " + secToTime(tick,false));
		}
	}

	/**
	 * sec转换为时间形式
	 */
	public String secToTime(int sec, boolean chinese) {
		String timeStr;
		int hour;
		int minute;
		int second;
		if (sec <= 0)
			return "00"+(chinese?"分":":")+"00";
		else {
			// Below 3600 seconds the result is mm:ss; for example 125 gives 02:05, or 02分05秒 when
			// chinese is set.
			minute = sec / 60;
			if (minute < 60) {
				second = sec % 60;
				timeStr = unitFormat(minute) + (chinese?"分":":") + unitFormat(second)+(chinese?"秒":"");
			} else {
				hour = minute / 60;
				// Counts of 100 hours or more are capped at a fixed string that ignores the
				// chinese flag.
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				// For example, 3725 seconds gives minute 62, hour 1, minute 2, and second 3725 -
				// 3600 - 120 = 5, so the result is 01:02:05.
				second = sec - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + (chinese?"时":":") +  unitFormat(minute)
						+ (chinese?"分":":") + unitFormat(second)+(chinese?"秒":"");
			}
		}
		return timeStr;
	}

	public String unitFormat(int i) {
		String retStr = null;
		// Pads single digits to two characters; values of 10 or more and negative values are
		// returned unpadded.
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}
}
