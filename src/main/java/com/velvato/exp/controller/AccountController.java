/*
 * Sends an asynchronous login GET through the shared AsyncHttpClient. The result reaches the
 * caller only through the supplied JsonHttpResponseHandler.
 */
package com.velvato.exp.controller;

import android.content.Context;

import com.velvato.common.net.ServerUrl;
import com.velvato.exp.utils.CryptoUtility;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

public class AccountController {
	/**
	 * Passes null cid and vcode, so the extra query parameters are never added.
	 */
	public void login(Context context, String account, String password, JsonHttpResponseHandler responseHandler) {
		login(context, account, password, null, null, responseHandler);
	}
	
	public void login(Context context, String account, String password, String cid, String vcode, JsonHttpResponseHandler responseHandler) {
		AsyncHttpClient client = HttpUtility.getClient();

		String url = "https://login-host.example/exp/Login.do?v=2.2.2";
		// cid and cv are appended only when vcode is non-empty.
		if (vcode != null && !"".equals(vcode)) {
			url += "&cid="+cid+"&cv="+vcode;
		}
		// The URL is rewritten before the auth header is built, so the header is generated for the
		// same URL the request goes to. The password is passed through Utility.encripher before
		// signing.
		url = ServerUrl.rewrite(url);
		Header[] headers = new Header[] {
			CryptoUtility.genAuthHeader(url, account, Utility.encripher(password), "GET")
		};
		client.get(context, url, headers, null, responseHandler);
	}
}
