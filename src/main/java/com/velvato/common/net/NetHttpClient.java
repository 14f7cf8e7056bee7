/*
 * Builds HTTP GET and POST requests and runs each one on a thread pool, reporting the result
 * through an AsyncCallback. Each instance gets its own cached pool and an optional authorization
 * flag, but all instances share one lazily built static HttpClient. Callers set a body with a put
 * method and extra headers with appendHeader, then call get or post. These check connectivity,
 * rewrite the URL, wrap the request in a RequestHandler and return it so it can be cancelled. The
 * Get helpers read a response entity into text, JSON, bytes or a stream.
 */
package com.velvato.common.net;

import android.content.Context;

import com.velvato.common.R;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.NetworkManager;
import com.velvato.common.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetHttpClient {

	/**
	 * Error codes handed to callbacks in place of an HTTP status; values 1 to 4 sit below every
	 * HTTP status code, so StringCallback can tell them apart from server replies.
	 */
	public static final int ERR_CANCEL = 1;
	public static final int ERR_NO_NETWORK = 2;
	public static final int ERR_WEAK_NETWORK = 3;
	public static final int ERR_OTHER = 4;

	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s of socket inactivity while reading.
	 */
	private final static int CONN_TIMEOUT = 10000;
	private final static int SO_TIMEOUT = 20000;

	/**
	 * One client for the whole process, created on the first get or post and reused by every
	 * instance.
	 */
	private static HttpClient _client;
	public static String UA = "NetHttpClient";

	private HttpEntity _entity;
	private String _contentType;
	private HashMap<String, String> headers;
	/**
	 * Cached pool: each request gets an idle thread or a new one, so requests are not queued
	 * behind each other.
	 */
	private ExecutorService threadPool;

	private String TAG = "NetHttpClient";
	private boolean enableAuthorization;

	private NetHttpClient() {
	}

	public static NetHttpClient create() {
		return create(false);
	}

	public static NetHttpClient create(boolean enableAuthorization) {
		NetHttpClient net = new NetHttpClient();
		net.threadPool = Executors.newCachedThreadPool();
		net.enableAuthorization = enableAuthorization;
		return net;
	}

	/**
	 * The thread-safe connection manager lets the single client serve requests from many pool
	 * threads at once; plain and TLS sockets are registered on ports 80 and 443.
	 */
	private static void ensureHttpClient() {
		if (_client == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			SchemeRegistry schreg = new SchemeRegistry();
			schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
					params, schreg);
			_client = new DefaultHttpClient(connManager, params);
		}
	}

	/**
	 * A null context skips the check and counts as connected; otherwise, when offline, a toast is
	 * shown and false is returned.
	 */
	private boolean checkNetworkConnection(Context context) {
		if (context != null && !NetworkManager.isNetworkOpen(context)) {
			String text = context.getString(R.string.error_no_network);
			ToastUtils.makeText(context, text);
			return false;
		}
		return true;
	}

	/**
	 * append custom header to http header
	 */
	public void appendHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}

	public HttpClient getClient() {
		return _client;
	}

	/**
	 * Returns null without calling the callback when offline; otherwise the returned handler can
	 * cancel the running request.
	 */
	public RequestHandler get(Context context, String url, AsyncCallback callback) {
		RequestHandler handler;
		url = ServerUrl.rewrite(url);
		if (!checkNetworkConnection(context)) {
			handler = null;
		} else {
			ensureHttpClient();
			HttpGet get = new HttpGet(url);
			LogUtil.i(TAG, "get url:" + url);
			AuthProvider provider = null;
			if (enableAuthorization) {
				provider = AuthProviderFactory.getAuthProvider(url, "GET");
			}
			// RequestHandler copies the headers map, so headers appended later apply only to later
			// requests.
			handler = new RequestHandler(_client, provider, get, headers, callback);
			threadPool.execute(handler);
		}
		return handler;
	}

	public RequestHandler post(Context context, String url, AsyncCallback callback) {
		RequestHandler handler;
		url = ServerUrl.rewrite(url);
		if (!checkNetworkConnection(context)) {
			handler = null;
		} else {
			ensureHttpClient();
			HttpPost post = new HttpPost(url);

			LogUtil.i(TAG, "post url:" + url);
			AuthProvider provider = null;
			if (enableAuthorization) {
				provider = AuthProviderFactory.getAuthProvider(url, "POST");
			}
			// The body and content type come from the last put or setContentType call and stay on
			// this instance, so later posts resend them until they are replaced.
			post.addHeader("Content-Type", _contentType);
			post.setEntity(_entity);

			handler = new RequestHandler(_client, provider, post, headers, callback);
			threadPool.execute(handler);
		}
		return handler;	
	}

	public void cancelAll() {

	}


	public void putEntity(HttpEntity entity, String contentType) {
		_entity = entity;
		_contentType = contentType;
	}

	public void putString(String text) throws UnsupportedEncodingException {
		_entity = new StringEntity(text, HTTP.UTF_8);
		_contentType = "text/plain";
	}

	public void putUrlEncodedFormList(List<NameValuePair> params) throws UnsupportedEncodingException {
		_entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		_contentType = "application/x-www-form-urlencoded";
	}

	public void putJsonObject(JSONObject jsonObj) throws UnsupportedEncodingException {
		String json = jsonObj.toString();

		_entity = new StringEntity(json, HTTP.UTF_8);
		_contentType = "application/json";
	}

	public void putBytes(byte[] data) {
		_entity = new ByteArrayEntity(data);
		_contentType = "application/octet-stream";
	}

	/**
	 * Overrides the type a put method chose; call it after the put, since each put sets its own
	 * type.
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	/**
	 * These readers consume the entity's content; with a streamed response only one of them can be
	 * used per entity.
	 */
	public String getString(HttpEntity entity) throws ParseException, IOException {
		return EntityUtils.toString(entity);
	}

	public JSONObject GetJsonObject(HttpEntity entity) throws ParseException,
			IOException, JSONException {
		String str = EntityUtils.toString(entity);
		JSONObject jsonObj = new JSONObject(str);
		return jsonObj;
	}

	public byte[] GetBytes(HttpEntity entity) throws IOException {
		return EntityUtils.toByteArray(entity);
	}

	public InputStream GetStream(HttpEntity entity) throws IllegalStateException, IOException {
		return entity.getContent();
	}
}
