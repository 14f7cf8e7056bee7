/*
 * Wraps one AsyncHttpClient to send JSON GET and POST requests and report results through an
 * IJSONCallback. Each request first checks connectivity and reports 650 without sending when
 * offline. It may then show a loading dialog, adds Authorization and Content-Type headers through
 * ensureHttpClient, and sends with an anonymous JsonHttpResponseHandler. That handler dismisses
 * the dialog and maps the outcome to the callback: a JSON object body whose "c" is 0 or 1000
 * succeeds, and any other "c" fails with the "d" text. The provider, dialog and client headers
 * live on the instance, so they carry over between requests made through the same object.
 */
package com.velvato.common.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.NetworkManager;
import com.velvato.common.widget.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了 AsyncHttpClient 的 get、post 请求
 * 支持 UserAgent 头.
 *
 */
public class GStoneHttpClient2 {
	/**
	 * Supplies the Authorization value for each request. When it is null and a user is logged in,
	 * ensureHttpClient builds one from that user's uid and token and stores it here.
	 */
	private GStoneAuthProvider provider;
	/**
	 * When false, only the RequestParams post's string-failure path acts on it, cancelling any
	 * pending toast and logging the status with the body.
	 */
	private boolean silence; //不弹出消息的模式 仅仅提示错误码.


	/**
	 * Sent as the Content-Type header by ensureHttpClient and, in the JSONObject post, as the
	 * entity's content type, so setContentType must be called before the request.
	 */
	private String contentType = "application/json";

	private String TAG = "GStoneHttpClient";
	/**
	 * One client per instance; headers added to it stay set for later requests sent through this
	 * object.
	 */
	private AsyncHttpClient client;
	private boolean enableAuthorization;
	private Context ctx;
	/**
	 * Created lazily with the context of the first request that asks for it, then reused; every
	 * response branch dismisses it if it is showing.
	 */
	private CustomProgressDialog dlgLoading;
	private Toast toast;
	/**
	 * Read only in the constructor, so it must be assigned before an instance is created; while
	 * null the library's default user agent stays in place.
	 */
	public static String UA = null;

	public GStoneHttpClient2() {
		client = new AsyncHttpClient();
		if (UA != null) {
			client.setUserAgent(UA);
		}
	}

	public static GStoneHttpClient2 create() {
		return create(false, null);
	}

	public static GStoneHttpClient2 create(boolean enableAuthorization) {
		return create(enableAuthorization, null);
	}

	/**
	 * With enableAuthorization true and a null provider, the Authorization header is taken from
	 * the logged-in user at request time rather than here.
	 */
	public static GStoneHttpClient2 create(boolean enableAuthorization, GStoneAuthProvider provider) {
		GStoneHttpClient2 client = new GStoneHttpClient2();
		client.enableAuthorization = enableAuthorization;
		client.provider = provider;
		return client;
	}

	/**
	 * A null context skips the check and counts as connected, so the request goes ahead.
	 */
	private boolean checkNetworkConnection(Context ctx) {
		if (ctx == null) {
			return true;
		} else {
			return NetworkManager.isNetworkOpen(ctx);
		}
	}

	/**
	 * Does nothing when ctx is null, so such requests carry neither the Authorization nor the
	 * Content-Type header from here. With authorization on, no provider and no logged-in user,
	 * only Content-Type is added.
	 */
	private void ensureHttpClient(Context ctx, String url, String httpMethod) throws MalformedURLException {
		if (ctx != null) {
			this.ctx = ctx;
			if (enableAuthorization) {
				if (provider != null) {
					// The provider is given this request's URL and method before its header value
					// is read.
					provider.init(url, httpMethod);
					client.addHeader("Authorization", provider.getAuthorizationString());
				} else {
					if (AppContext.isLogined()) {
						AppUser user = AppContext.getCurrentUser();
						// The new provider is kept in the field, so later requests on this
						// instance reuse it instead of reading the current user again.
						provider = new GStoneAuthProvider(user.getUid(), user.getToken());
						provider.init(url, httpMethod);
						client.addHeader("Authorization", provider.getAuthorizationString());
					}
				}
			}
			client.addHeader("Content-Type", this.contentType);
		}
	}


	/**
	 * sets the maximum time to connect
	 */
	public GStoneHttpClient2 setTimeout(int value) {
		client.setTimeout(value);
		return this;
	}

	public AsyncHttpClient getClient() {
		return client;
	}

	public void addHeader(String key, String value) {
		client.addHeader(key, value);
	}

	public boolean getEnableAuthorization() {
		return enableAuthorization;
	}

	public void setEnableAuthorization(boolean enable) {
		this.enableAuthorization = enable;
	}

	public void setContentType(String value) {
		this.contentType = value;
	}

	public void setSilence(boolean value) {
		this.silence = value;
	}

	public void get(Context ctx, String url, final IJSONCallback callback) throws MalformedURLException {
		get(ctx, url, callback, false);
	}

	/**
	 * The order of steps is connectivity check, optional dialog, headers, then send. Going offline
	 * reports 650 with no request sent, and callback must be non-null on every failure path.
	 */
	public void get(Context ctx, String url, final IJSONCallback callback, boolean showDlg) throws MalformedURLException {
		if (!checkNetworkConnection(ctx)) {
			callback.onFailure(650, "当前网络不可用，请检查网络连接");
			return;
		}
		if (showDlg) {
			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(ctx, "");
			}
			dlgLoading.show();
		}

		ensureHttpClient(ctx, url, "GET");
		LogUtil.i(TAG, "url: " + url);

		// The library picks which override runs by the shape of the body. Only a JSON object body
		// on success can reach callback.onSuccess.
		client.get(ctx, url, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.i(TAG, "get2 onFailure1: " + statusCode);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failure whose body is not JSON is always reported as "unknown error", whatever
				// the status.
				callback.onFailure(statusCode, "未知错误");
				if (silence) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtil.i(TAG, "get2 onFailure2: " + statusCode);
				super.onFailure(statusCode, headers, throwable, errorResponse);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// An error body that is a JSON array is reported with an empty message.
				callback.onFailure(statusCode, "");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.i(TAG, "get2 onFailure3: " + statusCode);
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A JSON object error body is reported with its status code and "d" text; with no
				// body the failure is reported as 651 "connection timeout".
				if (errorResponse != null) {
					callback.onFailure(statusCode, errorResponse.optString("d"));
				} else {
					callback.onFailure(651, "网络连接超时");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// An array body only dismisses the dialog; the callback is not called.
				super.onSuccess(statusCode, headers, response);
				LogUtil.i(TAG, "get2 onSuccess1: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.i(TAG, "get2 onSuccess2: " + statusCode);
				LogUtil.i(TAG, "respnse: " + response.toString());
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					try {
						// optInt gives 0 when "c" is absent, so a body without "c" counts as
						// success. For example, {"c":1000} goes to onSuccess, while
						// {"c":2001,"d":"x"} becomes onFailure(2001, "x").
						int c = response.optInt("c");
						if (1000 == c|| 0==c) {
							callback.onSuccess(response);
						} else {
							String err = response.optString("d");
							callback.onFailure(c, err);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.i(TAG, "get2 onSuccess3: " + statusCode);
				super.onSuccess(statusCode, headers, responseString);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Only adds a log line; parsing is left to the library.
			protected Object parseResponse(byte[] response) throws JSONException {
				LogUtil.i(TAG, "get2 parseResponse: ");
				return super.parseResponse(response);
			}
		});
	}


	public void post(Context ctx, String url, JSONObject content, final IJSONCallback callback) throws MalformedURLException, UnsupportedEncodingException {
		post(ctx, url, content, callback, false);
	}

	/**
	 * Same flow as get, except the JSONObject is serialized and sent as the request body.
	 */
	public void post(Context ctx, String url, JSONObject content, final IJSONCallback callback, boolean showDlg) throws MalformedURLException, UnsupportedEncodingException {
		if (!checkNetworkConnection(ctx)) {
			callback.onFailure(650, "当前网络不可用");
			return;
		}
		if (showDlg) {
			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(ctx, "");
			}
			dlgLoading.show();
		}

		ensureHttpClient(ctx, url, "POST");
		LogUtil.i(TAG, "url: " + url);
		// The body is content's JSON text encoded as UTF-8. This constructor is why
		// UnsupportedEncodingException is declared.
		StringEntity entity = new StringEntity(content.toString(), "UTF-8");
		client.post(ctx, url, entity, contentType, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.i(TAG, "post onFailure1: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				callback.onFailure(statusCode, "未知错误");

				if (silence) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogUtil.i(TAG, "post onFailure2: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				callback.onFailure(statusCode, "");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogUtil.i(TAG, "post onFailure3: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The null-body case is mapped to 651 exactly as in get.
				if (errorResponse != null) {
					callback.onFailure(statusCode, errorResponse.optString("d"));
				} else {
					callback.onFailure(651, "网络连接超时");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogUtil.i(TAG, "post onSuccess1: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.i(TAG, "post onSuccess2: " + statusCode);
				LogUtil.i(TAG, "response: " + response.toString());
				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					try {
						int c = response.optInt("c");
						if (1000 == c|| 0==c) {
							// Same "c" rule as get: 0 or 1000 succeeds, and anything else fails
							// with the "d" text.
							callback.onSuccess(response);
						} else {
							String err = response.optString("d");

							callback.onFailure(c, err);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.i(TAG, "post onSuccess3: " + statusCode);
				super.onSuccess(statusCode, headers, responseString);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			protected Object parseResponse(byte[] response) throws JSONException {
				LogUtil.i(TAG, "post parseResponse: ");
				return super.parseResponse(response);
			}
		});
		// With showDlg, show is called on the same dialog once more after the request has been
		// handed to the client.
		if (showDlg) {
			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(ctx, "");
			}
			dlgLoading.show();
		}
	}


	public void post(Context ctx, String url, RequestParams params, final IJSONCallback callback) throws MalformedURLException, UnsupportedEncodingException {
		post(ctx, url, params, callback, false);
	}

	/**
	 * Unlike the other overloads, no dialog is shown before sending; with showDlg it appears only
	 * after client.post returns.
	 */
	public void post(Context ctx, String url, RequestParams params, final IJSONCallback callback, boolean showDlg) throws MalformedURLException {
		if (!checkNetworkConnection(ctx)) {
			callback.onFailure(650, "当前网络不可用");
			return;
		}
		ensureHttpClient(ctx, url, "POST");

		if (params != null) {
			// Makes the library send the params as a JSON body rather than form fields. A null
			// params is passed through unchanged.
			params.setUseJsonStreamer(true);
		}
		LogUtil.i(TAG, "url: " + url);
		client.post(ctx, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.i(TAG, "post2 onFailure1: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				callback.onFailure(statusCode, "未知错误");

				// Outside silent mode, any pending toast is cancelled and the status is logged
				// together with the raw body text.
				if (!silence) {
					if (toast != null) toast.cancel();
					Log.v("onFailure:", statusCode + responseString);
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtil.i(TAG, "post2 onFailure2: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				callback.onFailure(statusCode, "");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogUtil.i(TAG, "post2 onFailure3: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				LogUtil.i(TAG, "statusCode:" + statusCode);

				// Runs whether or not silence is set, before the callback hears of the failure.
				if (toast != null) toast.cancel();
				if (errorResponse != null) {
					callback.onFailure(statusCode, errorResponse.optString("d"));
				} else {
					callback.onFailure(651, "网络连接超时");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogUtil.i(TAG, "post2 onSuccess1: " + statusCode);
				LogUtil.i(TAG, "post2 parseResponse: ");

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.i(TAG, "post2 onSuccess2: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					try {
						int c = response.optInt("c");
						// Same "c" rule as the other handlers: 0 or 1000 succeeds, and anything
						// else fails with the "d" text.
						if (1000 == c|| 0==c) {
							callback.onSuccess(response);
						} else {
							String err = response.optString("d");
							callback.onFailure(c, err);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				LogUtil.i(TAG, "post2 onSuccess3: " + statusCode);

				if (dlgLoading != null && dlgLoading.isShowing()) {
					try {
						dlgLoading.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			protected Object parseResponse(byte[] response) throws JSONException {
				LogUtil.i(TAG, "post2 parseResponse: ");
				return super.parseResponse(response);
			}
		});

		// The dialog is shown only after client.post has queued the request.
		if (showDlg) {

			if (dlgLoading == null) {
				dlgLoading = new CustomProgressDialog(ctx, "");
			}
			dlgLoading.show();
		}
	}


	public void cancel(Context context) {
		if (client != null) {
			// Passing true lets requests tied to this context be interrupted if they are already
			// running.
			client.cancelRequests(context, true);
		}
	}

	/**
	 * The context is not used; every request on this client is cancelled.
	 */
	public void cancelAll(Context context) {
		if (client != null) {
			client.cancelAllRequests(true);
		}
	}

}
