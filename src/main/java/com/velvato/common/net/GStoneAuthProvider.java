package com.velvato.common.net;

import com.loopj.android.http.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAC Authorization provider.
 * Token is treated as the key of HMAC-SHA1.
 */
public class GStoneAuthProvider implements AuthProvider {

	private static final String HMAC = "HmacSHA1";

	/**
	 * Holds the parsed URL; init must run before getAuthorizationString.
	 */
	private URL uri; // not null if init() succeeds
	private String method;
	private String host;

	private String userId;
	private String token;

	public GStoneAuthProvider(int userId, String token) {
		this.userId = String.valueOf(userId);
		this.token = token;
	}

	public GStoneAuthProvider(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	/**
	 * HMac-SHA1 encryption, hash input is the concatenation of
	 * userId timestamp nonce method host uri-file-string
	 * @param timeStamp
	 * @param nonce
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private String generateMacString(String timeStamp, String nonce)
			throws NoSuchAlgorithmException, InvalidKeyException {
		
		StringBuilder buf = new StringBuilder();
		// Both sides must join these fields in this exact order with no separators; uri.getFile()
		// includes the query string.
		buf.append(userId).append(timeStamp).append(nonce).append(method)
				.append(host).append(uri.getFile());

		// initialize mac
		Mac mac = Mac.getInstance(HMAC);
		// getBytes uses the platform default charset, so non-ASCII tokens may sign differently on
		// other devices.
		mac.init(new SecretKeySpec(token.getBytes(), HMAC));

		// generate mac string
		byte[] macBytes = mac.doFinal(buf.toString().getBytes());
		// NO_WRAP keeps the value on one line, as a header needs.
		return Base64.encodeToString(macBytes, Base64.NO_WRAP);
	}

	public void init(String urlString, String method)
			throws MalformedURLException {
		uri = new URL(urlString);
		this.method = method;
		host = uri.getHost();
		// getPort is -1 when the URL names no port, so the default port is never added to host.
		if (uri.getPort() != -1) {
			host += ":" + String.valueOf(uri.getPort());
		}
	}

	@Override
	public String getAuthorizationString() {
		String MacString = "";
		try {
			// The timestamp is in seconds; for example 1700000000123 ms gives "1700000000".
			long curtime = System.currentTimeMillis() / 1000L;
			String timeStamp = String.valueOf(curtime);
			// A new random nonce per call makes each header different even within the same second.
			String nonce = UUID.randomUUID().toString();

			String macValue = generateMacString(timeStamp, nonce);

			MacString = String.format(
					"MAC id=\"%1$s\",ts=\"%2$s\",nonce=\"%3$s\",mac=\"%4$s\"",
					userId, timeStamp, nonce, macValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return MacString;
	}

}
