package com.velvato.common.net;

import android.graphics.Bitmap;

/**
 * 图片加载结果回调
 * 
 */
public interface IBitmapCallback {
	/**
	 * 操作成功
	 *
	 * @param bitmap
	 *            Bitmap
	 * @param imgurl
	 *            图片地址
	 */
	void OnSuccess(String imgurl,Bitmap bitmap);

	/**
	 * 操作失败
	 *
	 *
	 */
	void OnFailure(String imgurl);
}
