/*
 * Completion callback with one success and one failure method, neither carrying data.
 */
package com.velvato.gstonechat;

public interface GStoneChatCallback {
	void onSuccess();

	void onFail();
}
