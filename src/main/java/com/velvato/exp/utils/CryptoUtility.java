/*
 * Builds an Authorization header for one request from GStoneAuthProvider.
 */
package com.velvato.exp.utils;

import com.velvato.common.net.GStoneAuthProvider;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.net.MalformedURLException;

public class CryptoUtility {

	/**
	 * The MAC Authorization header for a request, with the account as id and the encrypted
	 * password as key (see GStoneAuthProvider).
	 */
	public static Header genAuthHeader(String url, String account, String encryptedPassword, String method) {
		GStoneAuthProvider provider = new GStoneAuthProvider(account, encryptedPassword);
		try {
			// init takes the url and method for the signature. A malformed url is rethrown as an
			// IllegalArgumentException, so callers need not catch the checked exception.
			provider.init(url, method);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		return new BasicHeader("Authorization", provider.getAuthorizationString());
	}
}
