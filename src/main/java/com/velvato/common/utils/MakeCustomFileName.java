/*
 * Builds a file name from a file's MD5 hash, byte size and extension, and for images also its
 * pixel width and height. The constructor reads the path, size, URI and suffix once. Each name
 * getter then hashes the file through LocalFile, and the image getter also decodes the bitmap
 * bounds twice. For example, a 640×480 image of 2048 bytes named a.jpg becomes its hash followed
 * by _W640_H480_S2048.jpg.
 */
package com.velvato.common.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velvato.common.storage.LocalFile;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class MakeCustomFileName {

	private Context context;
	private String filePath;
	private Uri uri;
	private long fileSize;
	private String suffix;

	public MakeCustomFileName(Context context, String mfilePath) {
		this.context = context;
		filePath = mfilePath;
		getData(mfilePath);
	}

	private void getData(String mfilePath) {
		File file = new File(mfilePath);
		// The stored path becomes absolute, so later bitmap decoding does not depend on the
		// working directory.
		filePath = file.getAbsolutePath();
		// File.length gives 0 for a missing file, so such a name carries _S0.
		fileSize = file.length();
		uri = Uri.fromFile(file);
		// Suffix includes the dot; a path with no '.' gets an empty suffix.
		int dot = filePath.lastIndexOf('.');
		suffix = dot >= 0 ? filePath.substring(dot) : "";
	}

	public String getImgName() {
		return getImgStringName();
	}

	public String getFileName() {
		return getFileStringName();
	}

	/**
	 * Returns an empty string when hashing throws, so the name then starts directly with its
	 * underscore fields.
	 */
	private String getFileMD5() {
		String fileNameMD5 = "";
		try {
			fileNameMD5 = LocalFile.getFileMD5(context, uri);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileNameMD5;
	}

	private String getFileStringName() {
		String fileName = "";
		String fileNameMD5 = getFileMD5();
		String size = "_S" + fileSize;
		fileName = fileNameMD5 + size + suffix;
		return fileName;
	}

	private String getImgStringName() {
		String imgName = "";
		String fileNameMD5 = getFileMD5();
		String width = "_W" + getImgWidth();
		String height = "_H" + getImgHeight();
		String size = "_S" + fileSize;
		imgName = fileNameMD5 + width + height + size + suffix;
		return imgName;
	}

	public int getImgWidth() {
		BitmapFactory.Options options = getBitmapOptions(filePath);
		int width = options.outWidth;
		return width;
	}

	public int getImgHeight() {
		BitmapFactory.Options options = getBitmapOptions(filePath);
		int height = options.outHeight;
		return height;
	}

	/**
	 * inJustDecodeBounds fills outWidth and outHeight without allocating pixels. For a file that
	 * cannot be decoded, both are -1, giving _W-1_H-1.
	 */
	public BitmapFactory.Options getBitmapOptions(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return options;
	}

}
