/*
 * Adapts a JSON array of preset answers directly, putting each row's title from "t" and content
 * from "c" into item_preset_answer. getCount reads the array's length on every call, so it follows
 * the array's current size.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.exp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预设回答列表，每项为QueryAnswer.do返回的{ai,t,c}
 */
public class PresetAnswerAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mAnswers;

	public PresetAnswerAdapter(Context context, JSONArray answers) {
		mContext = context;
		mAnswers = answers;
	}

	@Override
	public int getCount() {
		return mAnswers.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mAnswers.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The data has no stable id, so the position is used as the id, and ids shift when entries
		// move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_preset_answer, parent, false);
		}
		JSONObject item = getItem(position);
		((TextView) convertView.findViewById(R.id.item_preset_answer_title_tv)).setText(item.optString("t"));
		((TextView) convertView.findViewById(R.id.item_preset_answer_content_tv)).setText(item.optString("c"));
		return convertView;
	}
}
