/*
 * Limits a text field to a money amount. It rebuilds the text that an edit would produce and
 * rejects the edit when that text is non-empty and does not match.
 */
package com.velvato.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

public class MoneyFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// The candidate text is the old text with the range dstart..dend replaced by the insertion.
		SpannedString str = new SpannedString(new StringBuilder(dest).replace(dstart, dend,
				source.subSequence(start, end).toString()));
		if (!TextUtils.isEmpty(str.toString())) {  
            // Allows up to 10 digits without a point, at most two decimals with no more than 10
            // digits in all, or a leading point. For example, 12345678.9 passes and 12345678.91
            // fails.
            if (!str.toString().matches("\\d{1,10}|\\d{1,7}\\.\\d{0,2}|\\d{1,8}\\.\\d|\\d{1,9}\\.|\\.\\d{0,2}")) {  
                // An empty result drops the insertion and leaves the old text as it was.
                return str.subSequence(0, 0);  
            }  
        }
		return source.toString();
	}

}
