/*
 * Launches camera capture and square cropping with startActivityForResult and writes results to
 * fixed names in the image folder from ExternalFileStorage. Callers match onActivityResult against
 * REQUEST_CAPTURE or REQUEST_ZOOM, then read the file through the matching URI getter.
 */
package com.velvato.common.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvato.common.storage.ExternalFileStorage;

/**
 * 拍照（请求码1000）与裁剪（请求码1002），照片存在图片缓存目录
 */
public class PhotoPicker {
	public static final int REQUEST_CAPTURE = 1000;
	public static final int REQUEST_ZOOM = 1002;

	public static Uri getCachePhotoUri(Activity activity) {
		return Uri.fromFile(ExternalFileStorage.getImageFile(activity, "camera.jpg"));
	}

	/**
	 * A timestamped name keeps captures apart: time 42 gives camera_42.jpg. Pass the same time
	 * later to locate that file.
	 */
	public static Uri getCachePhotoUri(Activity activity, long time) {
		return Uri.fromFile(ExternalFileStorage.getImageFile(activity, "camera_" + time + ".jpg"));
	}

	/**
	 * One shared output name, so each crop overwrites the previous one.
	 */
	public static Uri getCacheRectPhotoUri(Activity activity) {
		return Uri.fromFile(ExternalFileStorage.getImageFile(activity, "camera_rect.png"));
	}

	public static void startCapture(Activity activity, long time) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCachePhotoUri(activity, time));
		activity.startActivityForResult(intent, REQUEST_CAPTURE);
	}

	/**
	 * 裁剪成正方形，结果存到getCacheRectPhotoUri
	 */
	public static void startZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// With return-data false, the result arrives only as the EXTRA_OUTPUT file, not as a
		// bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheRectPhotoUri(activity));
		activity.startActivityForResult(intent, REQUEST_ZOOM);
	}
}
