/*
 * Groups the device's gallery images by folder using two MediaStore queries. The first builds a
 * map from image id to thumbnail path; the second reads every image and puts it in the bucket of
 * its BUCKET_ID. init must supply the ContentResolver before the first read. The result is cached
 * in the singleton until a refresh is asked for.
 */
package com.velvato.exp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvato.exp.data.ImageItem;
import com.velvato.exp.data.MyImageBucket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the picture gallery (MediaStore) as buckets (folders) of images.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver resolver;
	private List<MyImageBucket> buckets;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** Read once and kept; refresh reads the gallery again. */
	public List<MyImageBucket> getImagesBucketList(boolean refresh) {
		if (buckets == null || refresh) {
			buckets = readBuckets();
		}
		return buckets;
	}

	private List<MyImageBucket> readBuckets() {
		// Keyed by IMAGE_ID as a string so it matches the _ID read from the image query. An image
		// with no thumbnail row gets null as its thumbnailPath.
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		// A null cursor, which query may return, just leaves the map empty.
		while (cursor != null && cursor.moveToNext()) {
			thumbnails.put(cursor.getString(0), cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}

		// LinkedHashMap keeps buckets in the order their first image is read. For example, images
		// in folders A, B, A give buckets A then B, with A holding two images.
		LinkedHashMap<String, MyImageBucket> buckets = new LinkedHashMap<String, MyImageBucket>();
		cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			MyImageBucket bucket = buckets.get(cursor.getString(1));
			if (bucket == null) {
				bucket = new MyImageBucket();
				bucket.bucketName = cursor.getString(2);
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(cursor.getString(1), bucket);
			}
			ImageItem item = new ImageItem();
			item.sourcePath = cursor.getString(3);
			item.thumbnailPath = thumbnails.get(cursor.getString(0));
			bucket.imageList.add(item);
			// count is kept equal to the size of imageList for each bucket.
			bucket.count++;
		}
		if (cursor != null) {
			cursor.close();
		}
		// This returns a new list of the buckets in that order, and getImagesBucketList caches
		// this list.
		return new ArrayList<MyImageBucket>(buckets.values());
	}
}
