/*
 * Orders CountryCallingCode entries by their sort letters. Null or empty letters come first, then
 * "@", then ordinary letters by String.compareTo, and "#" comes last.
 */
package com.velvato.common.utils;

import android.text.TextUtils;

import com.velvato.common.data.CountryCallingCode;

import java.util.Comparator;

public class PinyinComparatorForCallingCode implements Comparator<CountryCallingCode> {

	@Override
	public int compare(CountryCallingCode clist1, CountryCallingCode clist2) {
		// Null or empty sort letters come first; two such entries compare as equal.
		if (clist1 == null || TextUtils.isEmpty(clist1.getSortLetters())) {
			return (clist2 == null || TextUtils.isEmpty(clist2.getSortLetters())) ? 0 : -1;
		} else if (clist2 == null || TextUtils.isEmpty(clist2.getSortLetters())) {
			return 1;
		}

		//把#排在最后面,把@排在最前面
		if (clist1.getSortLetters().equals(clist2.getSortLetters())) {
			return 0;
		}
		if (clist1.getSortLetters().equals("@")
				|| clist2.getSortLetters().equals("#")) {
			return -1;
		} else if (clist1.getSortLetters().equals("#")
				|| clist2.getSortLetters().equals("@")) {
			return 1;
		} else {
			// compareTo compares by character code, so upper and lower case sort apart.
			return clist1.getSortLetters().compareTo(clist2.getSortLetters());			
		}
	}

}
