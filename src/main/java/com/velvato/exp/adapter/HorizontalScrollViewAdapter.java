/*
 * Passes a copy of the image URLs to AwardsHorizontalScrollViewAdapter, so later changes to the
 * caller's list do not reach the strip.
 */
package com.velvato.exp.adapter;

import android.content.Context;

import com.velvato.common.adapter.AwardsHorizontalScrollViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务方案中的图片横条，显示方式同荣誉图片
 */
public class HorizontalScrollViewAdapter extends AwardsHorizontalScrollViewAdapter {

	public HorizontalScrollViewAdapter(Context context, List<String> urls) {
		super(context, new ArrayList<String>(urls));
	}
}
