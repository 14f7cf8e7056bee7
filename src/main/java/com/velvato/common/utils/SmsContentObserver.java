/*
 * Reacts to SMS database changes by reading the newest inbox message and writing its first
 * standalone six-digit number into the given view. No match leaves the view unchanged.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库，把最新一条收到的短信里的6位验证码填入输入框
 */
public class SmsContentObserver extends ContentObserver {
	private Activity activity;
	private TextView codeView;

	public SmsContentObserver(Activity activity, Handler handler, TextView codeView) {
		super(handler);
		this.activity = activity;
		this.codeView = codeView;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Sorted by date descending, so moveToFirst lands on the newest message and only its body
		// column is read.
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// The lookarounds reject digits inside longer runs: "code 1234567" matches nothing,
			// while "code 123456." yields 123456.
			Matcher matcher = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(cursor.getString(0));
			if (matcher.find()) {
				codeView.setText(matcher.group());
			}
		}
		cursor.close();
	}
}
