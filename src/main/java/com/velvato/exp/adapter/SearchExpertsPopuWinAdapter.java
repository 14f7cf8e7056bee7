/*
 * Relies on ArrayAdapter's own row binding, which inflates item_popu_window_text and expects its
 * root to be a TextView.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velvato.exp.R;

/**
 * 专家检索筛选弹窗中的选项列表
 */
public class SearchExpertsPopuWinAdapter extends ArrayAdapter<String> {

	public SearchExpertsPopuWinAdapter(Context context, String[] items) {
		super(context, R.layout.item_popu_window_text, items);
	}
}
