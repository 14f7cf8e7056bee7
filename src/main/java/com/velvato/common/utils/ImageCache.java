/*
 * Process-wide bitmap cache, created lazily, with sizes counted in kilobytes.
 */
package com.velvato.common.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，占用最大内存的1/8
 */
public class ImageCache {
	private static ImageCache instance;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// Capacity and sizeOf both use KB, so they compare directly; a 64 MB heap allows 8192 KB.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		// Null bitmaps are skipped because LruCache rejects null values.
		if (bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		cache.remove(key);
	}
}
