/*
 * Holds integer indexes into a names array and shows the name each index points to. For example,
 * indexes [2, 0] with names {"A","B","C"} give rows "C" and "A".
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.exp.R;

import java.util.List;

/**
 * 以下标列表显示对应的名称，如事务类型、区域
 */
public class TendersReleaseTypeAdapter extends ArrayAdapter<Integer> {
	private String[] mNames;

	public TendersReleaseTypeAdapter(Context context, List<Integer> indexes, String[] names) {
		super(context, R.layout.item_tender_type, indexes);
		mNames = names;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		// super.getView first writes the index itself, and this line replaces it. An index outside
		// names throws ArrayIndexOutOfBoundsException.
		tv.setText(mNames[getItem(position)]);
		return tv;
	}
}
