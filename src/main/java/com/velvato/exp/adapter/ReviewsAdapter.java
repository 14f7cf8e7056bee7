/*
 * Shows an expert's reviews. getView hands each ReviewInfo's name, stars, content and timestamp to
 * bindReview, which EvaluationListAdapter also calls, so both lists look alike.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.ReviewInfo;

import java.util.List;

/**
 * 专家主页的评价
 */
public class ReviewsAdapter extends ArrayAdapter<ReviewInfo> {

	public ReviewsAdapter(Context context, List<ReviewInfo> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewInfo item = getItem(position);
		// The rating reaches the RatingBar as an int, so only whole stars are set.
		return bindReview(getContext(), convertView, parent, item.getName(), item.getStars(),
				item.getContent(), item.getTimestamp());
	}

	/**
	 * 填充一条评价（item_review），评价列表共用
	 */
	static View bindReview(Context context, View convertView, ViewGroup parent, String name, int stars,
			String content, long timestamp) {
		// Static and package-private so other adapters in this package can reuse it. It inflates
		// item_review only when no view is passed for reuse, then overwrites all four fields so
		// nothing stale remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_review_name_tv)).setText(name);
		((RatingBar) convertView.findViewById(R.id.item_review_rb)).setRating(stars);
		((TextView) convertView.findViewById(R.id.item_review_content_tv)).setText(content);
		((TextView) convertView.findViewById(R.id.item_review_time_tv)).setText(
				Util.displayTime(timestamp));
		return convertView;
	}
}
