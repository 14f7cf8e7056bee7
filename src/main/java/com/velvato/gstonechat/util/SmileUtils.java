/*
 * Wraps message text in a SpannableString with no spans, so emoji stay plain Unicode characters
 * for the system to draw.
 */
package com.velvato.gstonechat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 消息文本；表情为Unicode字符，由系统直接显示
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text);
	}
}
