/*
 * Small helpers for strings and EditText. They cover a null-or-empty check and masking the middle
 * of a phone number. One sets up an EditText with TYPE_NULL input, wrapped lines and a line cap,
 * scrolling inside a scrolling parent. Another gives an upper-case hex MD5 digest of a string.
 */
package com.velvato.common.utils;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class TextUtil {
	public static boolean isEmpty(String input){
		return input == null || "".equals(input);
	}
	
	public static String maskPhoneNumber(String input){
		char[] cs = input.toCharArray();
		// Replaces indexes 3 to 9 with stars, so 13800138000 becomes 138*******0. Input shorter
		// than 10 characters throws.
		Arrays.fill(cs, 3, 10, '*');

		return new String(cs);
	}

	public static void setEdittextInputType(EditText edittext, final int viewId, int maxLines) {
		edittext.setInputType(InputType.TYPE_NULL);
        edittext.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on views with another id pass through unchanged.
				if (v.getId() == viewId) {
                    ViewParent parent = v.getParent();
                    // Stops the parent from taking over the gesture so the EditText can scroll its
                    // own text until the finger lifts.
                    parent.requestDisallowInterceptTouchEvent(true);
                    
                    // Masking removes the pointer-index bits, so the action is compared by its
                    // type alone.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    //手指放开屏幕
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                // Handle edittext's touch events.
                return false;
			}
        	
        });
        // Wrapping instead of horizontal scrolling makes setMaxLines cap the height, and extra
        // lines scroll vertically.
        edittext.setHorizontallyScrolling(false);
        edittext.setMaxLines(maxLines);
	}
	
	public static String toMD5String(String str) {
        MessageDigest md5 = null;
        String outStr = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] digest = md5.digest(str.getBytes());
            for (int i = 0; i < digest.length; i++) {
                // The mask makes each byte unsigned, so toHexString gives 0 to ff. One-digit
                // values get a leading 0, which keeps the digest at 32 characters, for example
                // 0x0a to "0a".
                String temp = Integer.toHexString(digest[i] & 0xff);
                if (temp.length() == 1) {
                    outStr += ("0")+ temp;
                }else {
                	outStr += (temp);
				}
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, this returns an empty string.
        return outStr.toUpperCase();
    }
}
