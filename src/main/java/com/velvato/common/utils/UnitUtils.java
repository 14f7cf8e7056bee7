/*
 * Delegates dp-to-pixel conversion to AndroidUtil.dip2px with the same arguments.
 */
package com.velvato.common.utils;

import android.content.Context;

public class UnitUtils {

	public static int dip2px(Context context, int dpValue) {
		return AndroidUtil.dip2px(context, dpValue);
	}
}
