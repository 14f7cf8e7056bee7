// Stand-in for the Alibaba OSS SDK: result of a download of an object's bytes, called on the
// worker thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetBytesCallback {
    void onSuccess(String objectKey, byte[] data);

    void onFailure(String objectKey, OSSException ossException);

    void onProgress(String objectKey, int byteCount, int totalSize);
}
