/*
 * Converts between hex text and byte arrays. fromHexString reads pairs of hex digits and skips
 * spaces before each pair; toHexString writes two lowercase digits per byte.
 */
package com.velvato.common.utils;

import java.io.ByteArrayOutputStream;

public class BitConverter {
	
	public static byte[] fromHexString(String s) {
		int len = s.length();
		byte[] r;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int i = 0; i < len;) {
			char c0;
			// skip spaces before each hex pair
			for (;;) {
				// The input must hold an even count of hex digits and no trailing spaces;
				// otherwise charAt runs past the end and throws.
				c0 = s.charAt(i++);
				if (c0 != ' ')
					break;
			}

			int b0 = Character.digit(c0, 16);
			char c1 = s.charAt(i++);
			int b1 = Character.digit(c1, 16);
			out.write((byte) ((b0 << 4) | b1));
		}
		
		r = out.toByteArray();
		return r;
	}
	
	public static String toHexString(byte[] buffer, int offset,int count) {
		StringBuilder s = new StringBuilder();
		for (int i = offset; i < offset + count; i++) {
			// Masking gives a value in 0..255, so -1 prints as "ff" rather than a sign-extended
			// value.
			int b = 0x00FF & buffer[i];

			String d = Integer.toHexString(b);
			if (d.length() == 1) {
				d = "0" + d;
			}
			s.append(d);
		}
		return s.toString();
	}	

}
