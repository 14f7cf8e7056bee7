/*
 * Binds each group-file DocData to an item_check_doc row, showing its name and its creation time
 * formatted by FriendDateFormat.friendlyTime. The rows are backed by the caller's ArrayList, so
 * ArrayAdapter's add, remove and clear change that same list.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.common.utils.FriendDateFormat;
import com.velvato.exp.R;
import com.velvato.exp.data.DocData;

import java.util.ArrayList;

/**
 * 群文件列表
 */
public class CheckDocAdapter extends ArrayAdapter<DocData> {

	public CheckDocAdapter(Context context, ArrayList<DocData> list) {
		// Resource id 0 is never inflated, because getView is overridden and inflates its own
		// layout.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_doc, parent, false);
		}
		DocData item = getItem(position);
		((TextView) convertView.findViewById(R.id.item_check_doc_name_tv)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_check_doc_time_tv)).setText(
				FriendDateFormat.friendlyTime(item.getCreated_time()));
		return convertView;
	}
}
