/*
 * Orders contacts by sort letters: null contacts or empty letters first, "@" before everything,
 * "#" after everything, and otherwise String.compareTo.
 */
package com.velvato.exp.utils;

import android.text.TextUtils;

import com.velvato.exp.data.ContactInfo;

import java.util.Comparator;

public class PinyinComparatorForAddressBook implements Comparator<ContactInfo> {

	public int compare(ContactInfo o1, ContactInfo o2) {
		if (o1 == null || TextUtils.isEmpty(o1.getSortLetters())) {
			return (o2 == null || TextUtils.isEmpty(o2.getSortLetters())) ? 0 : -1;
		}
		if (o2 == null || TextUtils.isEmpty(o2.getSortLetters())) {
			return 1;
		}
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
