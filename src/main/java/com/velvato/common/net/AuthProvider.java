package com.velvato.common.net;

/**
 * Supplies the value of the Authorization header.
 */
public interface AuthProvider {
	
	/**
	 * Returns Authorization header string
	 */
	public abstract String getAuthorizationString();

}
