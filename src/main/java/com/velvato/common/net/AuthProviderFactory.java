/*
 * Builds a signing provider for the logged-in user, bound to the given URL and method; it returns
 * null when nobody is logged in or when the URL is malformed.
 */
package com.velvato.common.net;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;

import java.net.MalformedURLException;

public class AuthProviderFactory {
	public static AuthProvider getAuthProvider(String url, String method){
		if(AppContext.isLogined() == false){
			return null;
		}
		
		GStoneAuthProvider provider = null;
		AppUser user = AppContext.getCurrentUser();
		provider = new GStoneAuthProvider(user.getUid(), user.getToken());
		try {
			provider.init(url, method);
		} catch (MalformedURLException e) {
			provider = null;
			e.printStackTrace();
		}
		
		return provider;
	}

}
