// Stand-in for the Alibaba OSS SDK: the storage server's answer to a failed request.
package com.alibaba.sdk.android.oss.model;

public class OSSResponseInfo {
    private final int statusCode;

    OSSResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
