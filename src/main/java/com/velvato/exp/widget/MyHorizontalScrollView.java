/*
 * Adds nothing to MyAwardsHorizontalScrollView; the two-argument constructor lets the view be
 * inflated from layout XML.
 */
package com.velvato.exp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvato.common.widget.MyAwardsHorizontalScrollView;

/**
 * 横向图片列表，条目来自HorizontalScrollViewAdapter（即AwardsHorizontalScrollViewAdapter）。
 */
public class MyHorizontalScrollView extends MyAwardsHorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
