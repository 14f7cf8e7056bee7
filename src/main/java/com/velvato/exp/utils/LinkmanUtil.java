/*
 * Copies the phone-book contacts from PhonebookMgr into Directory objects.
 */
package com.velvato.exp.utils;

import android.content.Context;

import com.velvato.exp.content.PhonebookMgr;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.data.Directory;

import java.util.ArrayList;
import java.util.List;

public class LinkmanUtil {

	/** The phone's contacts with a mobile number: name as linkman, and the number (no office). */
	public static List<Directory> getLinkmans(Context context) {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		// PhonebookMgr fills the given list rather than returning one, and an empty phone book
		// gives an empty result.
		PhonebookMgr.getPhonebookMobile(context, contacts);
		List<Directory> linkmans = new ArrayList<Directory>();
		for (ContactInfo contact : contacts) {
			// The third Directory argument is always null here.
			linkmans.add(new Directory(contact.getName(), contact.getPhoneNumber(), null));
		}
		return linkmans;
	}
}
