/*
 * Runs one prepared HTTP request on a pool thread and reports the outcome to an AsyncCallback. run
 * adds the headers, executes the request, hands the body to onGetResponse, then calls
 * dispatchResponse with the HTTP status or an error code. cancel may be called from another thread
 * at any time and turns the outcome into ERR_CANCEL.
 */
package com.velvato.common.net;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * RequestHandler
 * 请求实现类
 */
public class RequestHandler implements Runnable {
	private HttpClient client;
	/**
	 * Volatile because cancel reads and clears it from another thread; null once the response has
	 * been received or the request cancelled.
	 */
	private volatile HttpUriRequest req;
	private AsyncCallback callback;
	private AtomicBoolean isCancel;
	private HashMap<String, String> headers;
	private AuthProvider provider;

	/**
	 * headers is copied, so later appendHeader calls on the NetHttpClient don't change this
	 * request's headers while a pool thread reads them.
	 */
	public RequestHandler(HttpClient client, AuthProvider provider, HttpUriRequest req, HashMap<String, String> headers, AsyncCallback callback) {
		this.client = client;
		this.provider = provider;
		this.req = req;
		this.headers = headers == null ? null : new HashMap<String, String>(headers);
		this.callback = callback;
		this.isCancel = new AtomicBoolean(false);
	}

	private void prepareRequestHeaders(HttpUriRequest req) {
		req.addHeader("User-Agent", NetHttpClient.UA); 

		if (provider != null) {
			String str = provider.getAuthorizationString();
			req.addHeader("Authorization", str);
		}

		if (headers != null) {
			// 添加一些可选的头信息
			for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				req.addHeader(key, headers.get(key));
			}
		}
	}

	@Override
	public void run() {
		// Local copy, since cancel may set the field to null while this method runs.
		HttpUriRequest request = req;
		if (isCancel.get()) {
			if (null != callback) {
				callback.dispatchResponse(NetHttpClient.ERR_CANCEL, null);
			}
			return;
		}
		prepareRequestHeaders(request);

		HttpResponse rsp = null;
		int code = 0;
		try {
			rsp = client.execute(request);
		} catch (ClientProtocolException e) {
			code = NetHttpClient.ERR_OTHER;
			e.printStackTrace();
		} catch (ConnectTimeoutException e1) {
			// A connect timeout counts as ERR_OTHER, while a read timeout counts as
			// ERR_WEAK_NETWORK; IOException is caught last because both timeouts extend it.
			code = NetHttpClient.ERR_OTHER;
			e1.printStackTrace();
		} catch (SocketTimeoutException e2) {
			code = NetHttpClient.ERR_WEAK_NETWORK;
			e2.printStackTrace();
		} catch (IOException e) {
			code = NetHttpClient.ERR_OTHER;
			e.printStackTrace();
		}

		// An abort from cancel makes execute throw, so cancellation is checked again here and
		// reported as ERR_CANCEL instead of the IOException code.
		if (isCancel.get()) {
			if (null != callback) {
				callback.dispatchResponse(NetHttpClient.ERR_CANCEL, null);
			}
			return;
		}
		if (rsp != null) {
			code = rsp.getStatusLine().getStatusCode();
			if (null != callback) {
				HttpEntity entity = rsp.getEntity();
				// onGetResponse reads the body here on the pool thread, before dispatchResponse is
				// called.
				callback.onGetResponse(entity);
			}
		}
		// 如果已经获取了网络response，则无需再访问网络
		req = null;
		if (isCancel.get()) {
			if (null != callback) {
				callback.dispatchResponse(NetHttpClient.ERR_CANCEL, null);
			}
			return;
		}
		if (null != callback) {
			callback.dispatchResponse(code, rsp);
		}
	}

	public void cancel() {
		isCancel.set(true);
		HttpUriRequest r = req;
		if (r != null) {
			r.abort();
			req = null;
		}
	}
}
