/*
 * Shows publications in item_posten rows with content, journal and a formatted timestamp, and
 * offers helpers to add, delete and replace entries. All of these act on the one list that the
 * caller, mList and ArrayAdapter share.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.Posten;

import java.util.ArrayList;

/**
 * 发表物列表
 */
public class PostenListAdapter extends ArrayAdapter<Posten> {
	private ArrayList<Posten> mList;

	public PostenListAdapter(Context context, ArrayList<Posten> list) {
		super(context, 0, list);
		mList = list;
	}

	public ArrayList<Posten> getCurrentList() {
		return mList;
	}

	public void deleteItem(int position) {
		// Removes the first item equal to the one at this position; ArrayAdapter then notifies the
		// view.
		remove(getItem(position));
	}

	public void resetData(int position, Posten posten) {
		// Writes straight into the shared list, which ArrayAdapter does not notice, so
		// notifyDataSetChanged must follow. A position out of range throws
		// IndexOutOfBoundsException.
		mList.set(position, posten);
		notifyDataSetChanged();
	}

	public void addNewPosten(Posten posten) {
		add(posten);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_posten, parent, false);
		}
		Posten item = getItem(position);
		((TextView) convertView.findViewById(R.id.item_posten_content_tv)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.item_posten_journal_tv)).setText(item.getJournal());
		((TextView) convertView.findViewById(R.id.item_posten_time_tv)).setText(
				TextUtils.isEmpty(item.getTimewstamp()) ? "" : Util.ts2Date2(item.getTimewstamp()));
		return convertView;
	}
}
