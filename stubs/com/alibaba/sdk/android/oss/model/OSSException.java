// Stand-in for the Alibaba OSS SDK's checked exception (not an IOException): OSS_EXCEPTION when
// the storage server answered with an error status (e.g. 404 for a missing object),
// LOCAL_EXCEPTION when it could not be reached.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    public enum ExceptionType {
        OSS_EXCEPTION, LOCAL_EXCEPTION
    }

    private final ExceptionType exceptionType;
    private final OSSResponseInfo ossRespInfo;

    public OSSException(String objectKey, int statusCode) {
        super(objectKey + ": HTTP " + statusCode);
        exceptionType = ExceptionType.OSS_EXCEPTION;
        ossRespInfo = new OSSResponseInfo(statusCode);
    }

    public OSSException(String objectKey, Exception cause) {
        super(objectKey, cause);
        exceptionType = ExceptionType.LOCAL_EXCEPTION;
        ossRespInfo = null;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    public OSSResponseInfo getOssRespInfo() {
        return ossRespInfo;
    }
}
