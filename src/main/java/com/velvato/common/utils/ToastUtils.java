/*
 * Static wrappers that build a Toast and show it at once; the two-argument form uses the short
 * duration.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void makeText(Context context, String text) {
		makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static void makeText(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void makeText(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
