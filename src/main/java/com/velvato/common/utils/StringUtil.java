/*
 * Converts full-width characters in a copy of the input to half-width by a fixed code shift, and
 * returns a new string.
 */
package com.velvato.common.utils;

public class StringUtil {

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
