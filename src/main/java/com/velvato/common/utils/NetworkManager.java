/*
 * Delegates to SysUtils.isNetworkConnected, the same check as AndroidUtil.isNetworkAvailable.
 */
package com.velvato.common.utils;

import android.content.Context;

public class NetworkManager {

	public static boolean isNetworkOpen(Context context) {
		return SysUtils.isNetworkConnected(context);
	}
}
