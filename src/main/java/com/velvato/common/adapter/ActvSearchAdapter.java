/*
 * Supplies suggestions to an AutoCompleteTextView. The widget asks getFilter for a Filter.
 * performFiltering builds a fresh list on the Filter's worker thread, and publishResults swaps
 * that list into mShown on the UI thread. Every adapter method reads only mShown. mAll is searched
 * but never changed here, and mShown starts empty, so nothing is shown before the first filtering.
 */
package com.velvato.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView的候选适配器：列出包含已输入文字的历史条目；未输入时只给出默认条目。
 */
public class ActvSearchAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private int mLayout;
	private List<String> mAll;
	private String mDefault;
	/**
	 * Replaced as a whole by publishResults rather than edited in place.
	 */
	private List<String> mShown = new ArrayList<String>();

	public ActvSearchAdapter(Context context, int layout, List<String> all, String defaultItem) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mAll = all;
		mDefault = defaultItem;
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row or inflates mLayout. The row's root must itself be a TextView,
		// since it is cast directly.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		((TextView) convertView).setText(mShown.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<String> result = new ArrayList<String>();
				// Null or empty input yields the single default row instead of all of mAll.
				if (constraint == null || constraint.length() == 0) {
					result.add(mDefault);
				} else {
					// Case-insensitive substring match: typing "ab" keeps "xAbc". The order of
					// mAll is kept and duplicates stay.
					String key = constraint.toString().toLowerCase();
					for (String item : mAll) {
						if (item.toLowerCase().contains(key)) {
							result.add(item);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = result;
				results.count = result.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Only this UI-thread step touches mShown, so adapter reads never see a half-built
				// list.
				mShown = (List<String>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
