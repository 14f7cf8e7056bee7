/*
 * Renders expert search results into item_expert rows: an avatar URI from GstoneUtil.getHeadUri, a
 * badge shown only for certify status 2, then name, grade, company, introduction and a fee line.
 * The fee line joins the text and phone consultation prices and leaves out any fee below zero.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;
import com.velvato.exp.data.ExpertsItem2;

import java.util.ArrayList;

/**
 * 专家检索结果列表
 */
public class ExpertsItemAdapter extends ArrayAdapter<ExpertsItem2> {

	public ExpertsItemAdapter(Context context, ArrayList<ExpertsItem2> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_expert, parent, false);
		}
		ExpertsItem2 item = getItem(position);
		((SimpleDraweeView) convertView.findViewById(R.id.item_expert_head_iv))
				.setImageURI(GstoneUtil.getHeadUri(item.getHeadPath()));
		// Visibility is set both ways on every bind, so a reused row never keeps the previous
		// expert's badge.
		convertView.findViewById(R.id.add_certify_fl).setVisibility(
				item.getCertifiStatus() == 2 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.item_expert_name_tv)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_expert_grade_tv)).setText(item.getGrade());
		((TextView) convertView.findViewById(R.id.item_expert_company_tv)).setText(item.getCompany());
		((TextView) convertView.findViewById(R.id.item_expert_introduction_tv)).setText(item.getIndtroduction());
		// Example: a text fee of 50 and a phone fee of -1 give only the text part followed by two
		// spaces. If both fees are below zero, the line is empty.
		StringBuilder fee = new StringBuilder();
		if (item.getText_fee() >= 0) {
			fee.append("图文咨询 ").append(CurrencyUtils.formatCurrency(getContext(), item.getText_fee())).append("元/次  ");
		}
		if (item.getPhone_fee() >= 0) {
			fee.append("电话咨询 ").append(CurrencyUtils.formatCurrency(getContext(), item.getPhone_fee())).append("元/次");
		}
		((TextView) convertView.findViewById(R.id.item_expert_fee_tv)).setText(fee);
		return convertView;
	}
}
