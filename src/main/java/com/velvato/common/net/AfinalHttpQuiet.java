/*
 * Sends JSON or form requests through one FinalHttp client set up with a 20-second timeout, UTF-8
 * and three retries. Each request method first calls setAuthorization. For a logged-in user, that
 * call signs the method and URL with GStoneAuthProvider and adds the Authorization and JSON
 * Content-Type headers to the shared client. Replies pass through MyAjaxCallBack to the caller's
 * OnRequestListener. Exceptions raised while a request is being prepared are printed and
 * swallowed, so in that case the listener gets no call.
 */
package com.velvato.common.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.LogUtil;

import java.nio.charset.UnsupportedCharsetException;
import java.net.MalformedURLException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AfinalHttpQuiet {
	private FinalHttp mFinalHttp;
	private String TAG = "AfinalHttpQuiet";
	private final boolean DEBUG = false;
	private GStoneAuthProvider provider;
	private boolean mIsAuthorization = false;
	private Context context;

	public AfinalHttpQuiet(Context context) {
		this.context = context;
		mFinalHttp = new FinalHttp();
		mFinalHttp.configTimeout(20000);
		mFinalHttp.configCharset("utf-8");
		mFinalHttp.configRequestExecutionRetryCount(3);
	}

	public void setHttpEntity(String params) {
		HttpEntity entity = null;
		try {
			entity = new StringEntity(params, "UTF-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The field is static, so the lazily built BasicHttpContext below is shared by every instance.
	 */
	public static HttpContext localContext;

	public HttpContext getHttpContextInstance() {

		if (localContext == null) {
			localContext = new BasicHttpContext();
		}
		return localContext;
	}

	public void setTimeOut(int timeOut) {
		mFinalHttp.configTimeout(timeOut);
	}

	/**
	 * need authorization, e.g. for post
	 */
	public void setNeedAuthorization() {

		mIsAuthorization = true;

	}

	/**
	 * The signature covers the method, host, port and path with query, so it must be computed from
	 * the same method and URL that are then sent; nothing is added when no user is logged in.
	 */
	public void setAuthorization(String method, String url) {
		if (AppContext.isLogined()) {
			AppUser user = AppContext.getCurrentUser();
			provider = new GStoneAuthProvider(user.getUid(), user.getToken());
			try {
				provider.init(url, method);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			mFinalHttp.addHeader("Authorization",
					provider.getAuthorizationString());
			mFinalHttp.addHeader("Content-Type", "application/json");
			LogUtil.i(TAG, "auth: "
					+ provider.getAuthorizationString());
		}
	}

	public void requestNetworkPost(Context context, String params, String url,
			OnRequestListener callBack) {
		try {

			setAuthorization("POST", url);
			HttpEntity entity = null;
			try {
				// The raw string is sent as a UTF-8 body declared as application/json.
				entity = new StringEntity(params, "UTF-8");
			} catch (UnsupportedCharsetException e1) {
				e1.printStackTrace();
			}
			mFinalHttp.post(url, entity, "application/json",
					new MyAjaxCallBack(callBack));
			LogUtil.i("http network", "post:" + url + entity.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void requestNetworkPost(Context context, String url,
			AjaxParams params, OnRequestListener callBack) {
		try {

			setAuthorization("POST", url);
			// A null parameter set becomes an empty one; unlike GET, this POST skips
			// addPublicParams.
			if (params == null) {
				params = new AjaxParams();
			}

			mFinalHttp.post(url, params, new MyAjaxCallBack(callBack));
			LogUtil.i("http network", "post:" + url + params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestNetworkGet(Context context, String url,
			AjaxParams params, OnRequestListener callBack) {
		try {
			setAuthorization("GET", url);
			if (params == null) {
				params = new AjaxParams();
			}
			params = addPublicParams(context, params);
			mFinalHttp.get(url, params, new MyAjaxCallBack(callBack));
			LogUtil.i("http network", "get:" + url + params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hook for parameters common to every GET; here it returns the given set unchanged.
	 */
	public AjaxParams addPublicParams(Context context, AjaxParams mAjaxParams) {
		return mAjaxParams;
	}

	static String cur_url;

	class MyAjaxCallBack extends AjaxCallBack {
		private OnRequestListener listener;

		public MyAjaxCallBack(OnRequestListener callBack) {
			this.listener = callBack;
		}

		@Override
		public void onLoading(long count, long current) {
			LogUtil.i("http network", "http json:onLoading  " + count);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			LogUtil.i("http network", "onFailure|" + t.toString() + "|"
					+ errorNo + "|" + strMsg);
			// Whatever the cause, the listener receives a fixed server-timeout message, and the
			// real error appears only in the log line above.
			strMsg =  "服务器超时，请稍后重试";

			if (listener != null) {
				listener.loadDataError(t, errorNo, strMsg);
			}
		}

		@Override
		@SuppressLint("ShowToast")
		public void onSuccess(Object t) {
			// A null result is dropped without calling the listener; any other result is passed on
			// in its string form.
			if (t != null) {
				LogUtil.i("http network", "http json:onSuccess   "
						+ t.toString());
				if (listener != null) {
					listener.loadDataSuccess(t.toString());
				}
			}

		}
	}
}
