/*
 * Generic callback: onSuccess receives the result, onFailure an error code and description.
 */
package com.velvato.common.net;

public interface NetCallback<T> {

	void onSuccess(T t);

	void onFailure(int code, String desc);

}
