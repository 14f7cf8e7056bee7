/*
 * Wraps an OSS client for object reads and writes and provides one shared cancel switch for all of
 * them. getOSSData and getOSSHeader block and throw OSSException. The async methods wrap the
 * caller's callback, so success, failure and progress events are dropped once cancel has run. The
 * flag is never reset: a cancelled agent stays silent for later requests too, so create a new one
 * to resume.
 */
package com.velvato.common.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * OSS存取：按对象名上传、下载字节；取消后不再回调
 */
public class OSSClientAgent implements IAsyncTask {
	/**
	 * 缩略图样式，sizeMode为0时加在对象名后
	 */
	private static final String THUMBNAIL_STYLE = "@!s";

	private OSSClient client = new OSSClient();
	/**
	 * volatile so a cancel from one thread is seen by callbacks running on another.
	 */
	private volatile boolean cancelled;

	public OSSClientAgent(Context context) {
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		// Only sets the flag. Transfers already started are not stopped here; their results are
		// just not delivered.
		cancelled = true;
	}

	public byte[] getOSSData(String objectKey) throws OSSException {
		return client.getObject(objectKey);
	}

	/**
	 * Returns an empty list, never null, when no ETag is reported.
	 */
	public List<BasicNameValuePair> getOSSHeader(String objectKey) throws OSSException {
		List<BasicNameValuePair> header = new ArrayList<BasicNameValuePair>();
		String etag = client.getObjectETag(objectKey);
		if (etag != null) {
			header.add(new BasicNameValuePair("ETag", etag));
		}
		return header;
	}

	public void getOSSDataAsync(String objectKey, GetBytesCallback callback) {
		// Defaults to sizeMode 1, which fetches the object as named, without the thumbnail suffix.
		getOSSDataAsync(objectKey, 1, callback);
	}

	public void getOSSDataAsync(String objectKey, int sizeMode, final GetBytesCallback callback) {
		// Only sizeMode 0 appends the thumbnail style; any other value fetches the plain key.
		String key = (sizeMode == 0) ? objectKey + THUMBNAIL_STYLE : objectKey;
		client.getObjectAsync(key, new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] data) {
				// Checked when each event arrives, so cancelling mid-transfer also drops the final
				// result.
				if (!cancelled) {
					callback.onSuccess(objectKey, data);
				}
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				if (!cancelled) {
					callback.onFailure(objectKey, ossException);
				}
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				if (!cancelled) {
					callback.onProgress(objectKey, byteCount, totalSize);
				}
			}
		});
	}

	public void putOSSDataAsync(String objectKey, byte[] data, final SaveCallback callback) {
		client.putObjectAsync(objectKey, data, new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				if (!cancelled) {
					callback.onSuccess(objectKey);
				}
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				if (!cancelled) {
					callback.onFailure(objectKey, ossException);
				}
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				if (!cancelled) {
					callback.onProgress(objectKey, byteCount, totalSize);
				}
			}
		});
	}
}
