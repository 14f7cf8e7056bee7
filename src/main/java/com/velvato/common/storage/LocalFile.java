/*
 * Reads any content or file URI fully into memory and derives an uppercase hex MD5 from those
 * bytes. The path overload wraps the path in a file URI, so both routes share one reader.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.net.Uri;

import com.velvato.common.utils.BitConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 读取本地文件的内容及其MD5
 */
public final class LocalFile {

	public static byte[] getFileBytes(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB chunks until end of stream. The whole file ends up in memory, so its
			// size is limited by the heap.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when a read throws.
			in.close();
		}
	}

	/**
	 * 大写十六进制的MD5
	 */
	public static String getFileMD5(Context context, Uri uri)
			throws NoSuchAlgorithmException, IOException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(getFileBytes(context, uri));
		// Uppercased so hashes compare equal regardless of the letter case BitConverter produces.
		return BitConverter.toHexString(digest, 0, digest.length).toUpperCase();
	}

	public static String getFileMD5(Context context, String path)
			throws NoSuchAlgorithmException, IOException {
		return getFileMD5(context, Uri.fromFile(new File(path)));
	}
}
