/*
 * Prepares the file an update is written to on external storage. Callers read isCreateFileSucess
 * and updateFile after calling createFile.
 */
package com.velvato.exp.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The file an app update is downloaded to.
 */
public class FileUtil {
	public static boolean isCreateFileSucess;
	public static File updateFile;

	/**
	 * Makes download/&lt;name&gt;.apk on external storage; isCreateFileSucess tells whether it
	 * could.
	 */
	public static void createFile(String name) {
		// The flag is reset first, so when storage is not mounted it is false and updateFile keeps
		// its earlier value.
		isCreateFileSucess = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File updateDir = new File(Environment.getExternalStorageDirectory(), "download");
			updateFile = new File(updateDir, name + ".apk");
			try {
				updateDir.mkdirs();
				// createNewFile returns false when the file already exists, and that case still
				// counts as success.
				updateFile.createNewFile();
				isCreateFileSucess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
