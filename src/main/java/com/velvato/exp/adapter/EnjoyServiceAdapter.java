/*
 * Shows the services a certified lawyer enjoys, using two parallel string-array resources: the
 * titles back the adapter, and the contents are read at the same position.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.exp.R;

/**
 * 认证律师享有的服务
 */
public class EnjoyServiceAdapter extends ArrayAdapter<String> {
	private String[] mContents;

	public EnjoyServiceAdapter(Context context) {
		// The array is wrapped as a fixed-size list, so add or remove on this adapter throws
		// UnsupportedOperationException.
		super(context, 0, context.getResources().getStringArray(R.array.enjoy_service_titles));
		// Must have at least as many entries as the titles array, or getView throws
		// ArrayIndexOutOfBoundsException for the extra rows.
		mContents = context.getResources().getStringArray(R.array.enjoy_service_contents);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_enjoy_service, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_enjoy_service_title_tv)).setText(getItem(position));
		((TextView) convertView.findViewById(R.id.item_enjoy_service_content_tv)).setText(mContents[position]);
		return convertView;
	}
}
