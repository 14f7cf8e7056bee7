/*
 * Static helpers for regex input validation, device and package queries, timestamp formatting, and
 * mapping numeric codes to Chinese display labels. Each method stands alone, and none keeps state
 * besides the fixed language table.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.widget.EditText;

import com.velvato.common.BalanceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class Util {
	/**
	 * 语言代码从1开始依次对应，99为其他；与R.array.language的顺序一致
	 */
	private static final String[] LANGUAGES = { "英语", "日语", "韩语", "法语", "德语", "俄语",
			"西班牙语", "阿拉伯语" };

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 6-16位数字、字母或下划线
	 */
	public static boolean validatePassword(String pwd) {
		// String.matches needs the whole string to fit, so "abc_12" passes while "abc 12" or a
		// 17-character string fails; pwd must be non-null.
		return pwd.matches("[A-Za-z0-9_]{6,16}");
	}

	public static boolean validateSMSVerifyCode(String code) {
		return code.matches("\\d{6}");
	}

	public static boolean checkPhoTel(String phone) {
		// Accepts exactly eleven digits with a leading 1; any other first digit or length fails.
		return phone.matches("1\\d{10}");
	}

	/**
	 * 只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头
	 */
	public static boolean checkRegisterInput(String input) {
		// The first character class excludes brackets, punctuation and space, so input cannot
		// start with them; later characters may use both ASCII and full-width brackets.
		return input.matches("[\\u4e00-\\u9fa5A-Za-z0-9][\\u4e00-\\u9fa5A-Za-z0-9()（）.,&\\u0020]*");
	}

	/**
	 * 只能包含中文、英文、数字、下划线
	 */
	public static boolean checkSearchInput(String input) {
		return input.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// The lookup succeeds only when the package is installed; the checked
			// NameNotFoundException is turned into false.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getLocalTelNum(Context context) {
		try {
			// A missing phone-state permission surfaces as SecurityException and, like a null
			// number, yields an empty string.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getProtectedMobile(String mobile) {
		return TextUtil.maskPhoneNumber(mobile);
	}

	public static String getLanguageString(int code) {
		// Codes are 1-based: code 1 returns LANGUAGES[0] and code 8 returns the last entry, while
		// 0, 9 or 99 fall through to the other label.
		if (code >= 1 && code <= LANGUAGES.length) {
			return LANGUAGES[code - 1];
		}
		return "其他";
	}

	/**
	 * 金额最多两位小数
	 */
	public static void setPricePoint(EditText editText) {
		editText.setFilters(new InputFilter[] { new MoneyFilter() });
	}

	public static List<Integer> toListForJson(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optInt(i));
			}
		}
		return list;
	}

	/**
	 * 按format解析日期，返回毫秒时间戳；解析失败返回""
	 */
	public static String date2TimeStamp(String date, String format) {
		try {
			// A new SimpleDateFormat is built per call, since that class is not thread-safe. Any
			// parse error, including a null date, is printed and mapped to an empty string.
			return String.valueOf(new SimpleDateFormat(format).parse(date).getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 毫秒时间戳转为yyyy-MM-dd
	 */
	public static String ts2Date(long timestamp) {
		return FriendDateFormat.formatTime(timestamp);
	}

	public static String ts2Date(String timestamp) {
		// Long.parseLong throws NumberFormatException for non-numeric or null text, and nothing
		// here catches it.
		return ts2Date(Long.parseLong(timestamp));
	}

	/**
	 * 毫秒时间戳转为yyyy年MM月
	 */
	public static String ts2Date2(String timestamp) {
		return new SimpleDateFormat("yyyy年MM月").format(new Date(Long.parseLong(timestamp)));
	}

	public static String displayTime(long timestamp) {
		return FriendDateFormat.friendlyTime(timestamp);
	}

	public static String getStandardDate(String timestamp) {
		return FriendDateFormat.friendlyTime(Long.parseLong(timestamp));
	}

	public static String obtainBalanceType2Str(int balanceType) {
		switch (balanceType) {
		case BalanceType.RECHARGE:
			return "充值";
		case BalanceType.WITHDRAW:
			return "提现";
		case BalanceType.TRANSFER:
			return "转账";
		case BalanceType.SERVICE_FEE:
			return "服务费";
		default:
			return "其他";
		}
	}

	/**
	 * A payType outside 0 to 2 returns an empty string, unlike the balance mapping, which returns
	 * the other label.
	 */
	public static String obtainPayType2Str(int payType) {
		switch (payType) {
		case 0:
			return "余额";
		case 1:
			return "支付宝";
		case 2:
			return "微信支付";
		default:
			return "";
		}
	}
}
