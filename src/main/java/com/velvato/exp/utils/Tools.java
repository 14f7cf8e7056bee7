/*
 * Static helpers used across screens. They cover network and text checks forwarded to common
 * utilities, activity navigation with extras, soft keyboard control, dip conversion, SMS
 * invitations, phone number checks and the text of a certification status.
 */
package com.velvato.exp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.TextUtil;

import java.io.Serializable;
import java.util.Map;

public class Tools {

	public static boolean isConnection(Context context) {
		return SysUtils.isNetworkConnected(context);
	}

	public static boolean isEmpty(String text) {
		return TextUtil.isEmpty(text);
	}

	/** Counts a view of the main page in the usage statistics. */
	public static void getAdvtPVM(Context context) {
		// This sends the event id advt_pvm to MobclickAgent and carries no other data.
		MobclickAgent.onEvent(context, "advt_pvm");
	}

	public static void activityJump(Context context, Class<?> target) {
		activityJump(context, target, false, null);
	}

	public static void activityJump(Context context, Class<?> target, boolean finish) {
		activityJump(context, target, finish, null);
	}

	/**
	 * Opens target with the map entries as extras (Integer, Boolean and String keep their type),
	 * and finishes the calling activity when asked.
	 */
	public static void activityJump(Context context, Class<?> target, boolean finish, Map<String, Object> extras) {
		Intent intent = new Intent(context, target);
		if (extras != null) {
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof Integer) {
					intent.putExtra(entry.getKey(), (Integer) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(entry.getKey(), (Boolean) value);
				} else if (value instanceof String) {
					intent.putExtra(entry.getKey(), (String) value);
				} else {
					// Any other value is cast to Serializable, so every value in the map must be
					// Serializable. A null value also takes this branch.
					intent.putExtra(entry.getKey(), (Serializable) value);
				}
			}
		}
		context.startActivity(intent);
		// Finishing needs context to be an Activity; with finish false, any context is cast-free.
		if (finish) {
			((Activity) context).finish();
		}
	}

	/**
	 * May be called from any thread: the keyboard is shown from the view's own thread.
	 */
	public static void openSoftKeyboard(final EditText editText) {
		// Posting defers focus and showSoftInput until the view's thread runs its queue, after the
		// work it is currently doing.
		editText.post(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT asks for the keyboard without forcing it.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/** Hides the keyboard of view, or of the activity's focused view when view is null. */
	public static void closeSoftKeyboard(View view, Activity activity) {
		View target = view != null ? view : activity.getCurrentFocus();
		if (target != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 hides the keyboard whichever way it was opened.
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		}
	}

	public static int getDipValue(Context context, int dip) {
		// The cast truncates: 10 dip at density 1.5 gives 15, and 1 dip at density 0.75 gives 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T getWidget(View view, int id) {
		// This is an unchecked cast, so the declared type must match the view, or the caller's
		// assignment fails.
		return (T) view.findViewById(id);
	}

	/** Opens the SMS app addressed to the numbers (separated by ';'). */
	public static void inviteBySMS(Context context, String phoneNumbers, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/** A mobile number, or a fixed line with an area code. */
	public static boolean checkPhoneNum(String phoneNum) {
		// A fixed line is 0, then 2 or 3 digits, an optional hyphen and 7 or 8 digits, as in
		// 010-12345678 or 05711234567. phoneNum must not be null, because checkCellphone returns
		// false for null and matches is then called on it.
		return Utility.checkCellphone(phoneNum) || phoneNum.matches("0\\d{2,3}-?\\d{7,8}");
	}

	public static String getCertifyStatus(int status) {
		// Statuses 1 and 2 have their own texts. Any other value, including 0 and negatives, gives
		// the not-certified text.
		switch (status) {
		case 1:
			return "认证中";
		case 2:
			return "已认证";
		default:
			return "未认证";
		}
	}
}
