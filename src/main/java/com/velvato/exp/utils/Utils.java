/*
 * Static helpers for contact features: chat login goes to HttpUtility, friend lookup and storage
 * go to MainActivity, and getSortLetter computes the index letter used to group contacts.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velvato.exp.activity.MainActivity;

public class Utils {

	/** Logs in to the chat server as mid, with the MD5 of the login token as password. */
	public static void loginEM(Context context, String mid, String token) {
		HttpUtility.LoginEM(context, mid, token);
	}

	/** A friend is a uri in the address book. */
	public static boolean checkIsFriend(Context context, String uri) {
		// This is an exact string match against the set of address-book ids, so a uri that differs
		// in case or spacing is not a friend.
		return MainActivity.getAddressBookIdsSet(context).contains(uri);
	}

	/** Stores the user as a friend (type 0, relation 1) with certification 0. */
	public static void insertBuddyToDB(Context context, String uri, String name, String headPath) {
		MainActivity.insertBuddyToDB(context, uri, name, headPath, 0);
	}

	/** The upper-case first letter of the name's pinyin, or "#" when that is not a letter A-Z. */
	public static String getSortLetter(String name) {
		String pinyin = CharacterParser.getInstance().converterToPinYin(name);
		// A null or empty pinyin gives an empty letter, which fails the A-Z match and yields "#";
		// a pinyin of "zhang" yields "Z".
		String letter = TextUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
