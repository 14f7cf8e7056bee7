/*
 * Decodes a picture file straight into an ImageView in two passes, the first of which reads only
 * the size. getInstance ignores its context and returns one shared object.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows gallery pictures in small views: the thumbnail when there is one, else the picture
 * scaled down.
 */
public class ImageDisplayer {
	private static final int THUMB_SIZE = 256;
	private static ImageDisplayer instance;

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		return instance;
	}

	public void displayBmp(ImageView imageView, String thumbnailPath, String sourcePath) {
		String path = !TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()
				? thumbnailPath : sourcePath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A 1024 by 768 picture gives 1024 / 256 = 4, so the bitmap is decoded at a quarter of its
		// size. Pictures whose longer side is up to 511 pixels give 1 and are decoded whole. The
		// decoder rounds inSampleSize down to a power of two.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
