/*
 * Builds the document list from a JSON array whose objects carry di, dn and on, turns each object
 * into a DocumentData, and shows its name in an item_document row. The public list field is the
 * same list object the ArrayAdapter holds.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.data.DocumentData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的文档列表，数据为DocList.do返回的s数组（di、dn、on）
 */
public class DocumentsAdapter extends ArrayAdapter<DocumentData> {
	public List<DocumentData> list;

	/**
	 * For missing keys optInt yields 0 and optString yields "". getJSONObject throws JSONException
	 * for a non-object element, which aborts construction.
	 */
	public DocumentsAdapter(Context context, JSONArray arr) throws JSONException {
		this(context, new ArrayList<DocumentData>());
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			list.add(new DocumentData(obj.optInt("di"), obj.optString("dn"), obj.optString("on")));
		}
	}

	private DocumentsAdapter(Context context, List<DocumentData> list) {
		super(context, 0, list);
		// Kept so the public constructor can fill the adapter's own backing list directly.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root must be a TextView, since it is cast directly below.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_document, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getDoc_name());
		return convertView;
	}
}
