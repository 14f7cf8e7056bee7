/*
 * Horizontal strip that rebuilds its items from an adapter on each initDatas call.
 */
package com.velvato.exp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velvato.common.widget.MyAwardsHorizontalScrollView;
import com.velvato.exp.adapter.HorizontalScrollCirViewAdapter;

/**
 * 横向圆形头像列表，条目来自HorizontalScrollCirViewAdapter。
 */
public class MyHorizontalScrollCirView extends MyAwardsHorizontalScrollView {

	public MyHorizontalScrollCirView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initDatas(HorizontalScrollCirViewAdapter adapter, int count) {
		LinearLayout container = clearItems();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter create every item afresh; indexes run 0 to
			// count - 1 and are passed to addItem with each view.
			addItem(adapter.getView(i, null, container), i);
		}
	}
}
