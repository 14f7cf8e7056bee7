/*
 * Appends device contacts to a list the caller supplies. Only entries whose cleaned-up number is
 * exactly 11 characters and passes Utility.checkCellphone are kept. Both methods cut a leading '+'
 * prefix up to the first space and remove spaces before the test. getPhonebookMobile also removes
 * dashes and reads one row per phone number. getPhonebookSIM walks contacts instead, running a
 * second query for each one and using only its first number. The list is never cleared, so calling
 * both methods accumulates their results.
 */
package com.velvato.exp.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.Utility;

import java.util.List;
import java.util.Locale;

public class PhonebookMgr {
	/**
	 * Required length of a number after cleanup for the contact to be kept.
	 */
	public static final int PHONE_NUM_LEN = 11;
	public static final int LOC_MOBILE = 0;
	/**
	 * Location value written on every contact from getPhonebookSIM. getPhonebookMobile leaves
	 * location at its default 0, which equals LOC_MOBILE.
	 */
	public static final int LOC_SIM = 1000000;

	public static void getPhonebookMobile(Context context, List<ContactInfo> contacts) {
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,new String[] { 
				Phone.CONTACT_ID, Phone.DISPLAY_NAME,Phone.NUMBER,Phone.SORT_KEY_PRIMARY }, null, null, null);

		// 循环遍历
		 while (phoneCursor != null && phoneCursor.moveToNext()) {
			 String num=phoneCursor.getString(2);
			 //处理手机号码
			 if (num!=null && !"".equals(num)) {
				int s=0;
				// Cuts the country prefix. For "+1 23456789012", indexOf(' ') is 2, so
				// substring(2) leaves " 23456789012", and removing the space then gives 11
				// characters. With no space after position 0, s becomes 1 and only the '+' is
				// dropped.
				if (num.charAt(0)=='+') {
					s=num.indexOf(' ');
					if (s<=0) s=1;
					num = num.substring(s);
				}
				num = num.replace(" ", "");
				num = num.replace("-", "");
				// Numbers of any other length are skipped without calling checkCellphone.
				if (PHONE_NUM_LEN==num.length() && Utility.checkCellphone(num)) {
					int id = phoneCursor.getInt(0);
					String nm = phoneCursor.getString(1);
					if (nm != null) {
						nm = nm.trim();
	    				// Rows whose name is blank after trimming are skipped, so every contact
	    				// added here has a non-empty name.
	    				if (0 != nm.length()) {
	    					// The sort key is lower-cased using the device's default locale.
	    					String sortkey = phoneCursor.getString(3).toLowerCase(Locale.getDefault());
	    					ContactInfo contact = new ContactInfo();
	    					contact.setId(id);
	    					contact.setPhoneNumber(num);
	    					contact.setName(nm);
	    					contact.setSortKey(sortkey);
	    					contacts.add(contact);
	    				}
	    			}
				}
			}
		} 
		// The cursor is closed only after the loop has consumed every row.
		if (phoneCursor != null) {
			phoneCursor.close();
		}
	}
	
	// 读取SIM卡 通讯录
	public static void getPhonebookSIM(Context context, List<ContactInfo> contacts) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null,null, null);

		if (cursor == null) return;
		while (cursor.moveToNext()) {
			ContactInfo contact = new ContactInfo();
			// The id and location are set before the phone check, but a contact without a number
			// is dropped by the continue and never added.
			int id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
			contact.setId(id);
			contact.setLocation(LOC_SIM);
			int hasPhone = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			if (hasPhone <= 0) {
				continue;
			}

			int namefieldIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
			contact.setName(cursor.getString(namefieldIndex));
			
			// One extra query per contact, filtered by its id. Only the first returned row
			// supplies the number.
			Cursor phonesCursor = resolver.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + "=" + Integer.toString(id), null, null);

			if (phonesCursor.moveToNext()) {
				String num = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
				if (num.charAt(0)=='+') {
					int s=num.indexOf(' ');
					if (s<=0) s=1;
					num = num.substring(s);
				}
				num = num.replace(" ", "");
				contact.setPhoneNumber(num);
			}
			phonesCursor.close();
			// The same length and checkCellphone rule as getPhonebookMobile applies here, but
			// dashes are not removed first.
			String num = contact.getPhoneNumber();
			if (PHONE_NUM_LEN==num.length() && Utility.checkCellphone(num)) {
				contacts.add(contact);
			}
		}
		cursor.close();
	}
}
