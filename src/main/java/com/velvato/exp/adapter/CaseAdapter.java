/*
 * Adapter for a list of representative cases; each row shows the case time, formatted by
 * Util.ts2Date2, and its description.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.CaseData;

import java.util.ArrayList;

/**
 * 代表性案例列表
 */
public class CaseAdapter extends ArrayAdapter<CaseData> {

	public CaseAdapter(Context context, ArrayList<CaseData> list) {
		// Resource 0 is never used, because getView inflates item_case itself.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and rebound; new ones are inflated without being attached to
		// the parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_case, parent, false);
		}
		CaseData item = getItem(position);
		((TextView) convertView.findViewById(R.id.item_case_time_tv)).setText(Util.ts2Date2(item.getTime()));
		((TextView) convertView.findViewById(R.id.item_case_description_tv)).setText(item.getDescription());
		return convertView;
	}
}
