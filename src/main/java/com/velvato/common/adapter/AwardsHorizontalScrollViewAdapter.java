/*
 * Builds one image view per URL for a horizontal scroller. getView reuses the given view or
 * inflates the award item layout, then points its drawee at the URI that GstoneUtil.getHeadUri
 * makes from the URL at that position.
 */
package com.velvato.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.R;
import com.velvato.common.utils.GstoneUtil;

import java.util.ArrayList;

/**
 * 荣誉图片条目，供MyAwardsHorizontalScrollView使用。
 */
public class AwardsHorizontalScrollViewAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mUrls;

	public AwardsHorizontalScrollViewAdapter(Context context, ArrayList<String> urls) {
		mInflater = LayoutInflater.from(context);
		mUrls = urls;
	}

	/**
	 * There is no count method: the caller must bound position by the urls list, which is held by
	 * reference.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_awards_image, parent, false);
		}
		((SimpleDraweeView) convertView.findViewById(R.id.item_awards_image_iv))
				.setImageURI(GstoneUtil.getHeadUri(mUrls.get(position)));
		return convertView;
	}
}
