/*
 * Static helpers for the rest of the app. They cover MD5 of text, passwords and files, parsing a
 * scanned card, input checks for passwords and mobile numbers, lookups in the application's string
 * arrays, avatar loading, toasts and the login prompt. Resource lookups go through the
 * GStoneApplication instance, so they need no context argument.
 */
package com.velvato.exp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.GStoneApplication;
import com.velvato.exp.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class Utility {
	/**
	 * The loader is created on the first setAvatar call and shared by all later ones.
	 */
	private static AvatarLoader avatarLoader;

	/** Upper-case hex MD5 of the text, as TextUtil.toMD5String gives it. */
	public static String getStrMD5(String text) {
		return TextUtil.toMD5String(text);
	}

	/**
	 * The form in which a password leaves the app (login key, register, pay password) and in
	 * which the server keeps it: the MD5 of the password.
	 */
	public static String encripher(String password) {
		return getStrMD5(password);
	}

	/** Upper-case hex MD5 of a file's bytes, or null when it cannot be read. */
	public static String getMD5(String path) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				// The file is read in 8 KB blocks, so a large file is never held in memory at
				// once.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					md5.update(buffer, 0, n);
				}
			} finally {
				// The stream is closed in finally, so a read error still releases the file before
				// the catch returns null.
				in.close();
			}
			// BigInteger with sign 1 reads the digest as positive, and %032X pads with leading
			// zeros, so a digest starting with a zero byte still gives 32 digits.
			return String.format("%032X", new BigInteger(1, md5.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getErrorCodeDescription(int code) {
		return ErrorCode.getErrorCodeDescription(code);
	}

	/**
	 * The uri on a scanned card: the value after "=" in the text's second "&" part, for example
	 * "a=1&u=x9" gives "x9"; null when there is no second part or no "=" in it.
	 */
	public static String getScannedCardUri(String scanned) {
		String[] str = scanned.split("&");
		// Parts count from 0, so str[1] is the second part. Anything after a further "=" is
		// dropped, so "a=1&u=x=y" gives "x".
		String[] pair = str.length > 1 ? str[1].split("=") : new String[0];
		return pair.length < 2 ? null : pair[1];
	}

	public static boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** 6 to 16 letters, digits or underscores. */
	public static boolean checkPwd(String password) {
		// matches needs the whole text to fit, so 5 or 17 characters, spaces or other symbols
		// fail.
		return password != null && password.matches("[0-9A-Za-z_]{6,16}");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkCellphone(String phoneNumber) {
		// The second digit must be 3 to 9, so 10000000000 fails and 13000000000 passes.
		return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
	}

	public static String getEquipmentID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getCurrentTime() {
		return FriendDateFormat.formatTime(System.currentTimeMillis(), 2);
	}

	/** Practice years code (1-based) as the text of R.array.jobTime. */
	public static String getJobTime(int workTime) {
		// Code 1 reads index 0. Code 0, or a code past the array length, throws
		// ArrayIndexOutOfBoundsException.
		return resources().getStringArray(R.array.jobTime)[workTime - 1];
	}

	/** Field codes of the accountant list: item i is code i+1, the last item is 99. */
	public static HashMap<Integer, String> getAccountantExpertInMap() {
		String[] names = resources().getStringArray(R.array.accountantExpertIn);
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < names.length; i++) {
			// With four names the codes are 1, 2, 3 and 99. With only one name, that name gets 99.
			map.put(i == names.length - 1 ? 99 : i + 1, names[i]);
		}
		return map;
	}

	private static Resources resources() {
		return GStoneApplication.getInstance().getResources();
	}

	/** Shows defaultResId, then the avatar object file once it is loaded. */
	public static void setAvatar(final Activity activity, String file, final ImageView imageView, int defaultResId) {
		// The default is set first, so the view shows it while loading and keeps it when loading
		// fails, since OnFailure does nothing.
		imageView.setImageResource(defaultResId);
		if (avatarLoader == null) {
			avatarLoader = new AvatarLoader();
		}
		try {
			avatarLoader.loadAvatar(activity, file, new IBitmapCallback() {
				@Override
				public void OnSuccess(String objectKey, final Bitmap bitmap) {
					// The bitmap is set through runOnUiThread, so the view is touched on the main
					// thread whatever thread calls OnSuccess.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}

				@Override
				public void OnFailure(String objectKey) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A toast that shows only the picture. */
	public static void showToast(Context context, int drawableId) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableId);
		Toast toast = new Toast(context);
		toast.setView(imageView);
		// CENTER with zero offsets puts the picture in the middle of the screen rather than in the
		// default toast position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastOpenOrClose(Context context, String text) {
		ToastUtils.makeText(context, text);
	}

	/** Asks the user to log in; agreeing opens loginActivity. */
	public static void showRequreLoginDialog(final Activity activity, final Class<?> loginActivity) {
		// The cancel button has no listener, so it only closes the dialog. The login button starts
		// loginActivity without finishing the calling activity.
		new AlertDialog.Builder(activity).setMessage("您还没有登录，请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, loginActivity));
					}
				}).setNegativeButton("取消", null).show();
	}
}
