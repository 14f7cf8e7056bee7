/*
 * Lists client groups in item_child_group rows, showing each group's name and its member count,
 * which is the size of the bean's member list. HasGroup lets callers check whether a name already
 * appears in the list.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvato.common.base.BaseListAdapter;
import com.velvato.exp.R;
import com.velvato.exp.data.ChildGroupBean;

/**
 * 客户分组列表：组名和成员数
 */
public class ChildGroupAdapter extends BaseListAdapter<ChildGroupBean> {
	public static final int SHOW_CHILD_GROUP_MEMBER_REQUEST = 110;
	private Context mContext;

	public ChildGroupAdapter(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Scans the list in order with exact, case-sensitive equals and returns false on an empty
	 * list. For example, groups "A" and "B" with name "a" give false.
	 */
	public boolean HasGroup(String name) {
		for (ChildGroupBean bean : getList()) {
			if (bean.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.item_child_group, parent, false);
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ChildGroupBean item = getItem(position);
		((TextView) convertView.findViewById(R.id.item_child_group_name_tv)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_child_group_count_tv)).setText(
				String.valueOf(item.getmMemberInfoList().size()));
	}
}
