// Stand-in for the Easemob chat SDK: result of EMChatManager.login, called on the main thread.
package com.easemob;

/**
 * Lacks the SDK's onProgress(int, String).
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);
}
