/*
 * Stand-in for the Alibaba OSS SDK client: puts and gets objects by key in the storage part of
 * the backend stand-in. URLs are built on http://oss.storage.example and pass through
 * ServerUrl.rewrite.
 *   PUT /oss/<key>  body = the bytes -> 200
 *   GET /oss/<key>  -> 200 with the bytes and header ETag: "<MD5 of the bytes, hex>", or 404
 * The async calls run on a worker thread and call back there.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.ServerUrl;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class OSSClient {
    private static final String HOST = "http://oss.storage.example";

    public byte[] getObject(String key) throws OSSException {
        return bytes(key, execute(key, new HttpGet(url(key))));
    }

    public String getObjectETag(String key) throws OSSException {
        HttpResponse response = execute(key, new HttpGet(url(key)));
        bytes(key, response);
        Header etag = response.getFirstHeader("ETag");
        return etag == null ? null : etag.getValue();
    }

    public void getObjectAsync(final String key, final GetBytesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = getObject(key);
                    // Progress is reported once, with the full size, after the transfer has ended,
                    // and never for empty data; the OSS SDK reports it as the bytes move.
                    if (data.length > 0) {
                        callback.onProgress(key, data.length, data.length);
                    }
                    callback.onSuccess(key, data);
                } catch (OSSException e) {
                    callback.onFailure(key, e);
                }
            }
        }).start();
    }

    public void putObjectAsync(final String key, final byte[] data, final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPut put = new HttpPut(url(key));
                    put.setEntity(new ByteArrayEntity(data));
                    bytes(key, execute(key, put));
                    if (data.length > 0) {
                        callback.onProgress(key, data.length, data.length);
                    }
                    callback.onSuccess(key);
                } catch (OSSException e) {
                    callback.onFailure(key, e);
                }
            }
        }).start();
    }

    private static String url(String key) {
        return ServerUrl.rewrite(HOST + "/oss/" + key);
    }

    private static HttpResponse execute(String key, HttpUriRequest request) throws OSSException {
        HttpResponse response;
        try {
            response = new DefaultHttpClient().execute(request);
        } catch (IOException e) {
            throw new OSSException(key, e);
        }
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 != 2) {
            throw new OSSException(key, status);
        }
        return response;
    }

    private static byte[] bytes(String key, HttpResponse response) throws OSSException {
        try {
            return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            throw new OSSException(key, e);
        }
    }
}
