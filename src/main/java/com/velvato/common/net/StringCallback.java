/*
 * Turns a response into a String and reports it as success or failure, either on the looper of the
 * constructing thread or directly on the request thread. onGetResponse reads the body first;
 * dispatchResponse then picks success for status 200 and failure otherwise.
 */
package com.velvato.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/*
 * 
 * 数据返回统一转成 String
 *
 */
public abstract class StringCallback implements AsyncCallback {
	private Handler handler;
	private String text;
	private boolean readFailed;

	public StringCallback() {
		this(true);
	}

	public StringCallback(boolean mustRunOnUIThread) {
		if (mustRunOnUIThread) {
			// Messages go to the looper of the thread that builds this callback, usually the UI
			// thread.
			handler = new ResponderHandler(this, Looper.myLooper());
		} else {
			handler = null;
		}
	}

	public String getString() {
		return text;
	}

	/**
	 * 当返回码为200时候触发
	 */
	public void onSuccess(String content) {
	}

	public void onFailure(int error, String content) {
	}

	public void onFailure(int code) {
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case NetHttpClient.ERR_CANCEL:
		case NetHttpClient.ERR_NO_NETWORK:
		case NetHttpClient.ERR_WEAK_NETWORK:
		case NetHttpClient.ERR_OTHER:
			onFailure(msg.what);
			break;
		// Success is posted as what 0; every other value, such as a 404, goes to onFailure(int).
		case 0:
			onInnerSuccess(text);
			break;
		default:
			onFailure(msg.what);
			break;
		}
	}

	@Override
	public void onGetResponse(HttpEntity entity) {
		readFailed = false;
		try {
			// On a read failure, text is cleared and the response is reported as ERR_OTHER.
			text = EntityUtils.toString(entity);
		} catch (Exception e) {
			e.printStackTrace();
			text = null;
			readFailed = true;
		}
	}

	@Override
	public void dispatchResponse(int statusCode, HttpResponse response) {
		// Example: a 200 whose body failed to read becomes ERR_OTHER (4) and calls onFailure(4).
		if (readFailed && HttpStatus.SC_OK == statusCode) {
			statusCode = NetHttpClient.ERR_OTHER;
		}
		if (HttpStatus.SC_OK == statusCode) {
			if (handler != null) {
				// onGetResponse stored text before this message is sent, so handleMessage reads
				// the finished string.
				handler.sendMessage(handler.obtainMessage(0));
			} else {
				onInnerSuccess(text);
			}
		} else {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(statusCode));
			} else {
				onFailure(statusCode);
			}
		}
	}

	private void onInnerSuccess(String text) {
		onSuccess(text);
	}

	private static class ResponderHandler extends Handler {
		private final StringCallback mResponder;

		ResponderHandler(StringCallback responder, Looper looper) {
			super(looper);
			mResponder = responder;
		}

		public void handleMessage(Message msg) {
			mResponder.handleMessage(msg);
		}
	}

}
