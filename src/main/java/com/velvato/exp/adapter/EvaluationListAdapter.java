/*
 * Shows past evaluations by passing each item's user name, rating, content and timestamp to
 * ReviewsAdapter.bindReview. These rows therefore share the item_review layout and its view reuse
 * with the expert-profile reviews.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velvato.exp.data.EvaluationContent;

import java.util.ArrayList;

/**
 * 历史评价列表
 */
public class EvaluationListAdapter extends ArrayAdapter<EvaluationContent> {

	public EvaluationListAdapter(Context context, ArrayList<EvaluationContent> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluationContent item = getItem(position);
		return ReviewsAdapter.bindReview(getContext(), convertView, parent, item.getUserName(),
				item.getRatingbarData(), item.getContent(), item.getTimestamp());
	}
}
