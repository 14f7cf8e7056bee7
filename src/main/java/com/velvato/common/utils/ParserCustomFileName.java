/*
 * Reads back the fields of a name of the form hash_W…_H…_S… plus extension. Everything from the
 * first dot on is dropped and the rest is split on underscores. Each getter scans all tokens and
 * parses the digits after its letter, and getFileSizeWithUnit turns the size into a short string
 * with a unit.
 */
package com.velvato.common.utils;

import android.annotation.SuppressLint;

import java.util.Locale;

public class ParserCustomFileName {
	private String[] tepStrings;
	public ParserCustomFileName(String fileName) {
		parserFileName(fileName);
	}
	
	private void parserFileName(String fileName){
		if (fileName.contains(".")) {
			// Cuts at the first dot, so a name with more than one dot loses everything after the
			// first.
			tepStrings = fileName.substring(0, fileName.indexOf(".")).split("_");
		}else {
			tepStrings = fileName.split("_");
		}
	}
	
	public int getImgWidth(){
		int width = 0;
		for (int i = 0; i < tepStrings.length; i++) {
			String string = tepStrings[i];
			string.toUpperCase(Locale.getDefault());
			// startsWith tests the token as given, so only an upper-case W matches. When several
			// tokens match, the last one wins, and a remainder that is not digits throws
			// NumberFormatException.
			if (string.startsWith("W")) {
				width = Integer.parseInt(string.substring(1));
			}
		}
		return width;
	}
	
	public int getImgHeight(){
		int height = 0;
		for (int i = 0; i < tepStrings.length; i++) {
			String string = tepStrings[i];
			string.toUpperCase(Locale.getDefault());
			if (string.startsWith("H")) {
				height = Integer.parseInt(string.substring(1));
			}
		}
		return height;
	}
	
	private long getFileSize(){
		long imgSize = 0;
		for (int i = 0; i < tepStrings.length; i++) {
			String string = tepStrings[i];
			string.toUpperCase(Locale.getDefault());
			if (string.startsWith("S")) {
				imgSize = Long.parseLong(string.substring(1));
			}
		}
		return imgSize;
	}
	
	@SuppressLint("UseValueOf")
	public String getFileSizeWithUnit(){
		String fileSize = "";
		long size_b = getFileSize();
		// Zero is returned as an empty string, whether the size is 0 or no S token was found.
		if (size_b == 0) {
			return fileSize;
		}
		// Example: 500 gives "500 K"; 2048 gives 2048*10/1024 = 20, then 2.0, so "2.0 M".
		if (size_b < 1024) {
			fileSize = String.valueOf(size_b) + " K";
			return fileSize;
		}
		// The long division truncates before Math.round runs, and dividing by 10 leaves one
		// decimal place.
		double size_k = new Double(Math.round(size_b*10/1024))/10;
		if (size_k < 1024) {
			fileSize = String.valueOf(size_k) + " M";
			return fileSize;
		}
		// Example: 1572864 gives 1536.0 on the first step, then 15360/1024 = 15.0, rounded and
		// divided to "1.5 G".
		double size_m = new Double(Math.round(size_k*10/1024)).doubleValue()/10;
		fileSize = String.valueOf(size_m) + " G";
		return fileSize;
	}
}
