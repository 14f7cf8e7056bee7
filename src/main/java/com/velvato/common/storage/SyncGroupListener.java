/*
 * Callback interface with no-argument success and failure notifications.
 */
package com.velvato.common.storage;

public interface SyncGroupListener {
	void onSuccess();
	void onFalure();
}
