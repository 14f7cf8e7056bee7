// Stand-in for the Alibaba OSS SDK: result of an upload (or, in the app's own use, of a download
// saved to a file), called on the worker thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
    void onSuccess(String objectKey);

    void onFailure(String objectKey, OSSException ossException);

    void onProgress(String objectKey, int byteCount, int totalSize);
}
