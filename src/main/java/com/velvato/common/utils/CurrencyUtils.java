/*
 * Formats an amount as text: whole values without decimals, others with up to two decimals.
 */
package com.velvato.common.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class CurrencyUtils {

	public static String formatCurrency(Context context, float balance) {
		int f1 = (int) balance;
		// For example, 3.0f gives "3" and 12.5f gives "12.5". Locale.US keeps the dot as the
		// decimal separator whatever the device locale.
		if (f1 == balance) {
			return String.valueOf(f1);
		} else {
			DecimalFormat ponitDf = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			return ponitDf.format(balance);
		}
	}

}
