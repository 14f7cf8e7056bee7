/*
 * Image helpers around Bitmap decoding. getSuitableBitmap reads a URI's bytes through LocalFile,
 * decodes them with a power-of-two sample size, then scales down with resizeBitmap. The EXIF
 * readers report the clockwise angle that rotateBitmap applies. Saving and byte export pick PNG or
 * JPEG at quality 100.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地图片的解码、缩放、旋转与保存
 */
public final class LocalBitmap {

	public static Bitmap getSuitableBitmap(Context context, Uri uri, int maxWidth, int maxHeight)
			throws IOException {
		return getSuitableBitmap(context, LocalFile.getFileBytes(context, uri), maxWidth, maxHeight);
	}

	/**
	 * 按2的幂降采样后再缩放到maxWidth*maxHeight以内，保持宽高比
	 */
	public static Bitmap getSuitableBitmap(Context context, byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass decodes only the bounds into outWidth and outHeight, allocating no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Doubles the sample while halving again still leaves both sides at or above the limits.
		// For 4000x3000 within 800x600: 2 gives 2000x1500 and 4 gives 1000x750, but 8 would give
		// 500x375, so it stops at 4. resizeBitmap then scales 1000x750 to 800x600.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
				&& options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Undecodable bytes return null; in that case the bounds pass leaves outWidth negative, so
		// the loop never runs.
		return bitmap == null ? null : resizeBitmap(context, bitmap, maxWidth, maxHeight);
	}

	/**
	 * 大于width*height时等比缩小到其以内
	 */
	public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Never enlarges: a bitmap already within the bounds is returned as the same object.
		if (scale >= 1) {
			return bitmap;
		}
		// Rounded sizes are clamped to 1, so a very thin image never gets a zero dimension.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	public static Bitmap.CompressFormat getCompressFormat(String filename) {
		// Only a .png ending, in any letter case, selects PNG; every other name is saved as JPEG.
		return filename.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
	}

	public static byte[] getBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps JPEG at its best; PNG ignores the quality value.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	public static boolean saveBmpToPath(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// The format follows the path's extension through getCompressFormat.
			boolean saved = bitmap.compress(getCompressFormat(path), 100, out);
			out.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 顺时针旋转degree度
	 */
	public static Bitmap rotateBitmap(Context context, Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap sizes the output to the rotated bounds, so 90 degrees turns 400x300 into
		// 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 相机照片需要旋转的角度（EXIF方向）
	 */
	public static int getCameraPhotoOrientation(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return getDegree(new ExifInterface(in));
		} finally {
			in.close();
		}
	}

	public static int readPictureDegree(String path) {
		try {
			return getDegree(new ExifInterface(path));
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable file counts as 0 degrees, so callers skip rotation rather than fail.
			return 0;
		}
	}

	private static int getDegree(ExifInterface exif) {
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		// Flipped and transposed orientations also give 0, so mirroring is not undone.
		default:
			return 0;
		}
	}
}
