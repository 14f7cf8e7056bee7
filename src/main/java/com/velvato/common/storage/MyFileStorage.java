/*
 * Moves files between OSS and the app's external storage. Each download fetches bytes
 * asynchronously through an OSSClientAgent. Its success callback writes them to disk before
 * passing success on to the caller's SaveCallback: documents go through saveFile, images through
 * saveImage. Failures and progress pass straight through to the caller. The getMy* readers and
 * getImagePath look up the same paths later, so a download and the later read must use the same
 * sizeMode. Uploads read or shrink a local file into bytes, name it with MakeCustomFileName and
 * hand it to putOSSDataAsync.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IAsyncTask;
import com.velvato.common.oss.OSSClientAgent;
import com.velvato.common.utils.ImageResizer;
import com.velvato.common.utils.MakeCustomFileName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads files and images from OSS into external storage, reads them back,
 * and uploads local files and pictures to OSS.
 */
public final class MyFileStorage {

	/**
	 * Bounds handed to ImageResizer for feed uploads; the chat pair below carries the same values
	 * but is set separately.
	 */
	public static final int MAX_PHOTO_HEIGHT_UPLOAD_FEED = 1920;
	public static final int MAX_PHOTO_WIDTH_UPLOAD_FEED = 1080;	
	
	public static final int MAX_PHOTO_HEIGHT_UPLOAD_CHAT = 1920;
	public static final int MAX_PHOTO_WIDTH_UPLOAD_CHAT = 1080;

	/**
	 * Bounds used by uploadDocument through LocalBitmap.getSuitableBitmap, and by saveImage when
	 * it rescales a full-size download.
	 */
	public static final int MAX_PHOTO_WIDTH = 1080;
	public static final int MAX_PHOTO_HEIGHT = 1920;

	public static IAsyncTask downloadCertificate(final Context context,
			final String objectKey, final SaveCallback callback) {
		// Defaults sizeMode to 0, so the certificate is stored, and later read, under the
		// thumbnail name from getThumbnailFilename.
		return downloadCertificate(context, objectKey, 0, callback);
	}
	
	public static IAsyncTask downloadCertificate(final Context context,
			final String objectKey, final int sizeMode, final SaveCallback callback) {
		OSSClientAgent oss = new OSSClientAgent(context);
		// getOSSDataAsync returns before the data arrives; the method hands back this same agent
		// as the IAsyncTask, and the callbacks below fire later.
		oss.getOSSDataAsync(objectKey, sizeMode, new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] byteObject) {
				// saveImage catches and prints its own exceptions, so onSuccess follows here
				// whether or not the file was written.
				saveImage(context, objectKey, byteObject, sizeMode);
				callback.onSuccess(objectKey);
			}
			
			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey, ossException);				
			}
			
			@Override
			public void onProgress(String objectKey, int currentSize, int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);				
			}
		});
		return oss;		
	}	

	public static IAsyncTask downloadFile(final Context context,
			final String objectKey, final SaveCallback callback)
			throws IOException {
		OSSClientAgent oss = new OSSClientAgent(context);
		oss.getOSSDataAsync(objectKey, new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] byteObject) {
				// Written unchanged to the docs path that getMyFile and getMyDocument later read.
				saveFile(context, objectKey, byteObject);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey, ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize,
					int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
	}
	
	public static IAsyncTask downloadDocument(final Context context,
			final String objectKey, final SaveCallback callback)
			throws IOException {
		OSSClientAgent oss = new OSSClientAgent(context);
		oss.getOSSDataAsync(objectKey, new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] byteObject) {
				// Uses the same docs path as downloadFile, so either reader finds the file from
				// either download.
				saveFile(context, objectKey, byteObject);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey, ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize,
					int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
	}	

	public static IAsyncTask downloadImage(final Context context,
			final String objectKey, final SaveCallback callback)
			throws IOException {
		// sizeMode 0 makes saveImage store the bytes unchanged under the thumbnail name.
		return downloadImage(context, objectKey, 0, callback);
	}
	
	public static IAsyncTask downloadImage(final Context context,
			final String objectKey, final int sizeMode, final SaveCallback callback)
			throws IOException {
		OSSClientAgent oss = new OSSClientAgent(context);
		oss.getOSSDataAsync(objectKey, sizeMode, new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] byteObject) {
				// A nonzero sizeMode makes saveImage decode the image, rescale it to within
				// MAX_PHOTO_WIDTH by MAX_PHOTO_HEIGHT and write it under the plain object key.
				saveImage(context, objectKey, byteObject, sizeMode);
				callback.onSuccess(objectKey);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				callback.onFailure(objectKey, ossException);
			}

			@Override
			public void onProgress(String objectKey, int currentSize,
					int totalSize) {
				callback.onProgress(objectKey, currentSize, totalSize);
			}
		});

		return oss;
	}

	public static File getMyFile(Context context, String objectKey)
			throws IOException {
		return ExternalFileStorage.getDocFile(context, objectKey);
	}

	public static Bitmap getMyCertificate(Context context, String objectKey) {
		// Certificates share the image store, so this reads what downloadCertificate saved with
		// the default mode.
		return getMyImage(context, objectKey);
	}
	
	public static Bitmap getMyCertificate(Context context, String objectKey, int width, int height) {
		return getMyImage(context, objectKey, width, height);
	}
	
	public static File getMyDocument(Context context, String objectKey)
			throws IOException {
		return ExternalFileStorage.getDocFile(context, objectKey);
	}	
	
	public static Bitmap getMyImage(Context context, String objectKey) {		
		return getMyImage(context, objectKey, 0);	
	}
	
	public static Bitmap getMyImage(Context context, String objectKey, int width, int height) {
		return getMyImage(context, objectKey, 0);
	}
	
	public static Bitmap getMyImage(Context context, String objectKey, int sizeMode) {	
		File file;
		// Mirrors saveImage: mode 0 looks under the thumbnail name, and any other mode looks under
		// the object key itself.
		if (sizeMode == 0) {
			String factorFileName = getThumbnailFilename(objectKey);
			file = ExternalFileStorage.getImageFile(context, factorFileName);
		} else {
			file = ExternalFileStorage.getImageFile(context, objectKey);
		}
		if (!file.exists()) {
			// Null means nothing is stored under that name; BitmapFactory.decodeFile also returns
			// null for a file it cannot decode.
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static String getImagePath(Context context, String objectKey,
			int sizeMode) {
		File file;
		if (sizeMode == 0) {
			file = ExternalFileStorage.getImageFile(context,
					getThumbnailFilename(objectKey));
		} else {
			file = ExternalFileStorage.getImageFile(context, objectKey);
		}
		if (!file.exists()) {
			// Here a missing file is reported as an empty string rather than null.
			return "";
		}

		return file.getAbsolutePath();
	}

	public static IAsyncTask uploadDocument(final Context context,
			final String filePath, final SaveCallback callback)
			throws IOException, OSSException, NoSuchAlgorithmException {
		Uri fileUri = Uri.fromFile(new File(filePath));

		// The picture is scaled to fit MAX_PHOTO_WIDTH by MAX_PHOTO_HEIGHT, then re-encoded in the
		// format that LocalBitmap.getCompressFormat derives from the path.
		Bitmap bitmap = LocalBitmap.getSuitableBitmap(context, fileUri,
				MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT);
		Bitmap.CompressFormat compressFormat = LocalBitmap
				.getCompressFormat(filePath);
		byte[] bytes = LocalBitmap.getBytes(bitmap, compressFormat);

		OSSClientAgent oss = new OSSClientAgent(context);
		// getImgName builds the remote key for pictures; uploadFile uses getFileName instead.
		String ossName = new MakeCustomFileName(context, filePath)
				.getImgName();
		oss.putOSSDataAsync(ossName, bytes, callback);

		return oss;
	}
	
	public static IAsyncTask uploadFeedPicture(final Context context,
			final String filePath, final SaveCallback callback)
			throws IOException, OSSException, NoSuchAlgorithmException {
		Uri fileUri = Uri.fromFile(new File(filePath));

		Bitmap bitmap = (new ImageResizer(context, MAX_PHOTO_WIDTH_UPLOAD_FEED,
				MAX_PHOTO_HEIGHT_UPLOAD_FEED)).processBitmap(fileUri);
		Bitmap.CompressFormat compressFormat = LocalBitmap
				.getCompressFormat(filePath);
		byte[] bytes = LocalBitmap.getBytes(bitmap, compressFormat);
		// Recycled only after getBytes has encoded it, since the upload needs only the bytes.
		if (bitmap != null) {
			bitmap.recycle();
		}

		OSSClientAgent oss = new OSSClientAgent(context);
		String ossName = new MakeCustomFileName(context, filePath)
				.getImgName();
		oss.putOSSDataAsync(ossName, bytes, callback);

		return oss;
	}

	public static IAsyncTask uploadChatPicture(final Context context,
			final String filePath, final SaveCallback callback)
			throws IOException, OSSException, NoSuchAlgorithmException {
		Uri fileUri = Uri.fromFile(new File(filePath));

		Bitmap bitmap = (new ImageResizer(context, MAX_PHOTO_WIDTH_UPLOAD_CHAT,
				MAX_PHOTO_HEIGHT_UPLOAD_CHAT)).processBitmap(fileUri);
		Bitmap.CompressFormat compressFormat = LocalBitmap
				.getCompressFormat(filePath);
		byte[] bytes = LocalBitmap.getBytes(bitmap, compressFormat);

		OSSClientAgent oss = new OSSClientAgent(context);
		String ossName = new MakeCustomFileName(context, filePath)
				.getImgName();
		oss.putOSSDataAsync(ossName, bytes, callback);

		return oss;
	}

	public static IAsyncTask uploadFile(final Context context,
			final String filePath, final SaveCallback callback)
			throws IOException, OSSException {
		Uri fileUri = Uri.fromFile(new File(filePath));

		OSSClientAgent oss = new OSSClientAgent(context);
		// Unlike the picture uploads, nothing is decoded or resized here before the bytes are
		// sent.
		byte[] bytes = LocalFile.getFileBytes(context, fileUri);

		String ossName = new MakeCustomFileName(context, filePath).getFileName();
		oss.putOSSDataAsync(ossName, bytes, callback);

		return oss;
	}

	private static void saveFile(Context context, String objectKey,
			byte[] byteObject) {
		// Any existing file at the docs path is overwritten. Errors are printed and swallowed, so
		// the caller gets no sign of a failed write.
		try {
			File file = ExternalFileStorage.getDocFile(context, objectKey);
			FileOutputStream fileOut = new FileOutputStream(file);
			fileOut.write(byteObject);
			fileOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveImage(Context context, String objectKey,
			byte[] byteObject, int sizeMode) {
		try {
			File file;
			FileOutputStream fileOut;
			// Mode 0 keeps the downloaded bytes as they are, under the thumbnail name.
			if (sizeMode == 0) {
				String factorFileName = getThumbnailFilename(objectKey);
				file = ExternalFileStorage
						.getImageFile(context, factorFileName);
				fileOut = new FileOutputStream(file);
				fileOut.write(byteObject);
				fileOut.close();
			} else {
				file = ExternalFileStorage.getImageFile(context, objectKey);
				// Other modes decode and rescale the image, then write it at quality 100 in the
				// format chosen from the object key. Any exception on the way ends in the catch
				// below.
				Bitmap bitmap = (new ImageResizer(context,
						MAX_PHOTO_WIDTH, MAX_PHOTO_HEIGHT))
						.processBitmap(byteObject);
				Bitmap.CompressFormat compressFormat = LocalBitmap
						.getCompressFormat(objectKey);

				fileOut = new FileOutputStream(file);
				bitmap.compress(compressFormat, 100, fileOut);
				fileOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// "name.ext" -> "name_s.ext", with "@!s" dropped from the extension part
	private static String getThumbnailFilename(String filename) {
		String path;
		// With no dot the whole name becomes the head, so "abc" turns into "abc_s"; "p.jpg@!s"
		// turns into "p_s.jpg".
		int index = filename.lastIndexOf('.');
		if (index < 0) index = filename.length();
		String strHead = filename.substring(0, index);
		String strTail = filename.substring(index).replace("@!s", "");
		path = strHead + "_s" + strTail;
		return path;
	}
}
