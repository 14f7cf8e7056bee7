/*
 * Adds nothing to TendersReleaseTypeAdapter: each index in the list is shown as the matching entry
 * of names.
 */
package com.velvato.exp.adapter;

import android.content.Context;

import java.util.List;

/**
 * 任务方案预览中的中标标的，显示方式同TendersReleaseTypeAdapter
 */
public class PreviewAdapter extends TendersReleaseTypeAdapter {

	public PreviewAdapter(Context context, List<Integer> indexes, String[] names) {
		super(context, indexes, names);
	}
}
