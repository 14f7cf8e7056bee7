/*
 * Pairs one image's thumbnail path with its source path, both public fields.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	public String thumbnailPath;
	public String sourcePath;
}
