/*
 * A null-or-empty test, and masking of characters 3 to 9 with asterisks, e.g. "01234567890"
 * becomes "012*******0".
 */
package com.velvato.exp.utils;

import java.util.Arrays;

public final class TextUtil {
	
	
	public static boolean isEmpty(String text){
		return text == null || "".equals(text);
	}
	
	public static String maskPhoneNumber(String phoneNumber){
		char[] chars = phoneNumber.toCharArray();
		Arrays.fill(chars, 3, 10, '*');
		return new String(chars);
	}

}
