package com.velvato.common.net;

import org.json.JSONObject;

/**
 * JSON 请求结果回调
 * 
 */
public abstract class IJSONCallback {
	/**
	 * 操作成功
	 * 
	 * @param json
	 * 
	 */
	public abstract void onSuccess(JSONObject json);

	/**
	 * 操作失败
	 * 
	 * 
	 */
	public abstract void onFailure(int errorNo, String errorInfo);

	/**
	 * 操作失败
	 * 
	 */

	public void onFailure() {
	}
}
