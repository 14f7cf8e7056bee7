/*
 * Thin wrapper that passes any CharSequence, as a string, to StringUtil.ToDBC.
 */
package com.velvato.common.utils;

public class BCCovert {

	/**
	 * 全角转半角
	 */
	public static String qj2bj(CharSequence src) {
		return StringUtil.ToDBC(src.toString());
	}
}
