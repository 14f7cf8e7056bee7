/*
 * Shows contacts as numbered rows with a company line and a check box whose state is written back
 * into each PMLinkman. The adapter itself is the check listener for every box and finds the model
 * through the position stored in the box's tag. The selection therefore lives in the list returned
 * by getList, not in the views.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.data.PMLinkman;

import java.util.ArrayList;
import java.util.HashMap;

public class PMLinkmanAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<PMLinkman> list;
	private HashMap<Integer, Boolean> isSelected;

	public ArrayList<PMLinkman> getList() {
		return list;
	}

	public PMLinkmanAdapter(Context context, ArrayList<PMLinkman> mlist) {
		this.context = context;
		list = mlist;
		mInflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (list != null) {
			// The tag holds the row position that getView stores, and it must be in place before
			// any check change fires on that box.
			int pos = (Integer) buttonView.getTag();
			PMLinkman pm = list.get(pos);
			pm.setChecked(isChecked);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		PMLinkman pm = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pm_linkman_item, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.pm_linkman_item_name);
			viewHolder.tvCompany = (TextView) convertView.findViewById(R.id.pm_linkman_item_company);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.pm_linkman_item_checkbtn);
			viewHolder.checkBox.setOnCheckedChangeListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Numbering starts at one, so position 0 reads 1、 followed by the name.
		viewHolder.tvName.setText(new StringBuilder(String.valueOf((position + 1))).append("、")
				.append(pm.getName()).toString());
		viewHolder.tvCompany.setText(pm.getCompany());
		// The tag is updated before setChecked because setChecked on a recycled box fires
		// onCheckedChanged, which would otherwise write this row's state into the model of the row
		// the box showed before.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setChecked(pm.isChecked());

		return convertView;
	}

	static class ViewHolder {
		public TextView tvName;
		public TextView tvCompany;
		public CheckBox checkBox;
	}

}
