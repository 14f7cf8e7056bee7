package com.velvato.common.net;

/**
 * Listener for a network load; it gets the raw result string or the error.
 */
public interface OnRequestListener {
	
	/**
	 * 访问网络成功的回调函数，s为纯字符串，后续的解析操作由各个模块自己实现
	 * @param s
	 */
	public void loadDataSuccess(String s);
	
	/**
	 * 访问网络失败的回调函数
	 * @param e
	 * @param errroCode
	 * @param msg
	 */
	public void loadDataError(Throwable e, int errroCode, String msg);
}
