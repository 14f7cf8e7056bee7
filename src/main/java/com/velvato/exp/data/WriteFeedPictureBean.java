/*
 * Holds one cell of the post editor's picture grid; type decides whether path, for a picture, or
 * resid, for a button image, is the field to read, and an Android Uri can be attached too.
 */
package com.velvato.exp.data;

import android.net.Uri;

/**
 * 发帖图片格：type 0 图片（path），1 添加按钮，2 删除按钮（resid）
 */
public class WriteFeedPictureBean {
	private int type;
	private int resid;
	private String path;
	private Uri uri;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResid() {
		return resid;
	}

	public void setResid(int resid) {
		this.resid = resid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
