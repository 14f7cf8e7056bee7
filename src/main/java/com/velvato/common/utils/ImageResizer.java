/*
 * Holds fixed target bounds and passes each URI or byte array with them to
 * LocalBitmap.getSuitableBitmap. Results never exceed width by height and keep their aspect ratio.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velvato.common.storage.LocalBitmap;

import java.io.IOException;

/**
 * 把图片解码并缩放到给定宽高以内
 */
public class ImageResizer {
	private Context context;
	private int width;
	private int height;

	public ImageResizer(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public Bitmap processBitmap(Uri uri) throws IOException {
		return LocalBitmap.getSuitableBitmap(context, uri, width, height);
	}

	public Bitmap processBitmap(byte[] data) {
		// Returns null when the bytes cannot be decoded.
		return LocalBitmap.getSuitableBitmap(context, data, width, height);
	}
}
