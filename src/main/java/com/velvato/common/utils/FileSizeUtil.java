/*
 * Formats the byte size of a file or of a whole folder tree with two decimals.
 */
package com.velvato.common.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/**
	 * 文件或文件夹的大小，自动选用B、KB、MB、GB，如"1.25MB"
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		double size = getSize(new File(filePath));
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches GB. For example,
		// 1310720 bytes gives 1.25MB; larger sizes stay in GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("0.00").format(size) + units[unit];
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles gives null when a folder cannot be read, and such a folder counts as 0.
		if (children == null) {
			return size;
		}
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
