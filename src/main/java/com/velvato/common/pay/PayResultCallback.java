/*
 * Payment outcome listener: a trade number on success, or an int code on failure.
 */
package com.velvato.common.pay;

public interface PayResultCallback {
	void onSuccess(String tradeNum);

	void onFailure(int resultCode);

	void onNeedSetPayPassword();
}
