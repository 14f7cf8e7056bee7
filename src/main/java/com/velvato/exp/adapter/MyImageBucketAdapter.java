/*
 * Lists photo albums in item_image_bucket rows. The first image's thumbnail and source paths give
 * the cover through ImageDisplayer, and each row is labelled with the album name and count.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.data.ImageItem;
import com.velvato.exp.data.MyImageBucket;
import com.velvato.exp.utils.ImageDisplayer;

import java.util.List;

/**
 * 相册列表：封面为第一张图片，下方显示相册名和图片数
 */
public class MyImageBucketAdapter extends ArrayAdapter<MyImageBucket> {

	public MyImageBucketAdapter(Context context, List<MyImageBucket> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image_bucket, parent, false);
		}
		MyImageBucket item = getItem(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_image_bucket_iv);
		if (item.imageList != null && item.imageList.size() > 0) {
			ImageItem cover = item.imageList.get(0);
			ImageDisplayer.getInstance(getContext()).displayBmp(iv, cover.thumbnailPath, cover.sourcePath);
		} else {
			// Cleared for an empty or null image list, so a reused row does not keep another
			// album's cover.
			iv.setImageBitmap(null);
		}
		((TextView) convertView.findViewById(R.id.item_image_bucket_name_tv)).setText(
				item.bucketName + "(" + item.count + ")");
		return convertView;
	}
}
