package com.velvato.common.net;

/**
 * 一个异步方法
 * 
 */
public interface IAsyncTask {
	
	/**
	 * 是否取消
	 * 
	 * @return
	 */
	boolean isCancelled();

	/**
	 * 取消一个异步调用
	 */
	void cancel();
}
