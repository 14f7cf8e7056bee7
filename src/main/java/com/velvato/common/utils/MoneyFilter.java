package com.velvato.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

/**
 * Accepts at most ten integer digits, or a decimal point with at most two decimals, e.g.
 * "1234567.89" or ".5".
 */
public class MoneyFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// The candidate text is the old text with the insertion appended, ignoring dstart, so it
		// is checked as if typed at the end.
		SpannedString str = getNewString(source, dest, dstart);
		if (!TextUtils.isEmpty(str.toString())) {  
            if (!str.toString().matches("\\d{1,10}|\\d{1,7}\\.\\d{0,2}|\\d{1,8}\\.\\d|\\d{1,9}\\.|\\.\\d{0,2}")) {  
                // Rejecting returns an empty sequence, dropping the whole insertion.
                return str.subSequence(0, 0);  
            }  
        }
		return source.toString();
	}
	
	private SpannedString getNewString(CharSequence source, Spanned dest,
            int dstart) {
        SpannedString str = new SpannedString(source);
        if (dest.length() != 0) {
            StringBuilder sb = new StringBuilder(dest.toString());
            sb.append(source.toString());
            str = new SpannedString(sb.toString());
        }
        return str;
    }

}
