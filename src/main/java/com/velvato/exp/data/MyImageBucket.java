/*
 * Groups an album's name, a count and its ImageItem list; count is stored separately, not derived
 * from the list.
 */
package com.velvato.exp.data;

import java.util.List;

/**
 * 相册（图片目录）
 */
public class MyImageBucket {
	public int count;
	public String bucketName;
	public List<ImageItem> imageList;
}
