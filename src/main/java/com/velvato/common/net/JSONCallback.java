/*
 * Base callback that parses an HTTP response body into a JSONObject and turns it into onSuccess or
 * onFailure calls. onGetResponse must run before dispatchResponse, because dispatchResponse reads
 * the stored json. With a handler, the outcome is posted to the looper of the constructing thread;
 * without one, it runs on the calling thread. Status 200 goes through the same "c" rule the HTTP
 * client uses, and any other status goes to onFailure(int).
 */
package com.velvato.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvato.common.utils.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 封装 http 访问 exec dispatchResponse 同步调用过程，封装了Handler一般让他在主线程中执行
 * 
 */
public abstract class JSONCallback implements AsyncCallback {

	/**
	 * Bound to the looper of the thread that constructed the callback; it is null when sync is
	 * false.
	 */
	private Handler handler;
	/**
	 * Written by onGetResponse and read later by the success path, possibly on another thread.
	 */
	private JSONObject json;

	@SuppressWarnings("unused")
	public JSONCallback() {
		this(true);
	}
	@SuppressWarnings("unused")
	public JSONCallback(boolean sync) {
		if (sync) {
			handler = new ResponderHandler(this, Looper.myLooper());
		} else {
			handler = null;
		}
	}
	
	@SuppressWarnings("unused")
	public JSONObject getJSONObject(){
		return json;
	}


    //Handle 的事件调用
	private void handleMessage(Message msg) {
			// A "what" of 0 marks success; any other value is the HTTP status and is passed on as
			// the error.
			switch (msg.what) {
				case 0:
					onInnerSuccess(json);
					break;
				default:
					onFailure(msg.what);
					break;
			}
	}

	@Override
	public void onGetResponse(HttpEntity entity) {
		String str;
		try {
			str = EntityUtils.toString(entity, "UTF-8");
			LogUtil.i("NetHttpClient JsonCallBack onGetResponse", "text:" + str);
			json = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 @Override
	 public void dispatchResponse(int statusCode, HttpResponse response) {
			// Only 200 counts as success. For example, a 404 is posted as what=404 and ends in
			// onFailure(404).
			if (HttpStatus.SC_OK == statusCode){
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0));
                }else {
                    onInnerSuccess(json);
                }
            }else {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(statusCode));
                }else {
                    onFailure(statusCode);
                }
			}
	 }
	
	private void onInnerSuccess(JSONObject json){
        // Reports onFailure with ERR_OTHER if the body could not be parsed. A missing "c"
        // reads as 0 and is treated as success, the same as 1000.
        if (json == null) {
            onFailure(NetHttpClient.ERR_OTHER);
            return;
        }
        int c = json.optInt("c");
		if (1000 == c || 0==c) {
			onSuccess(json);
		} else {
			String d = json.optString("d");
			onFailure(c, d);
		}
    }

    //抽象方法，request 错误或者成功调用所实现的代码
	public abstract void onSuccess(JSONObject json);

	@SuppressWarnings("unused")
	public abstract void onFailure(int error_no, String error_str);

	@SuppressWarnings("unused")
	public void onFailure(int error_no) {
	}

	/**
	 * Static nested class that keeps an explicit reference to its callback and forwards messages
	 * to the private handleMessage.
	 */
	private static class ResponderHandler extends Handler {
		private final JSONCallback mResponder;

		ResponderHandler(JSONCallback mResponder, Looper looper) {
			super(looper);
			this.mResponder = mResponder;
		}

		@Override
		public void handleMessage(Message msg) {
			mResponder.handleMessage(msg);
		}
	}
	

	
}
