/*
 * Fills a user-profile view from a JSON object. displayUserInfo reads eight string keys and hands
 * each one to setTextViewText, which writes it into the matching TextView. A missing or JSON-null
 * key is shown as an empty string, so text left from an earlier bind is replaced.
 */
package com.velvato.exp.content;

import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoContentProvider {
	
	/**
	 * Does nothing when the layout has no view with that id, so layouts that lack some fields
	 * still work. A view that is found is cast to TextView.
	 */
	private static void setTextViewText(View view, int tvId, String text) {
		View v = view.findViewById(tvId);
		if (v != null) {
			TextView tv = (TextView)v;
			tv.setText(text);
		}
	}
	
	/**
	 * getString is reached only after isNull reports that the key holds a value.
	 */
	public static void displayUserInfo(View v, JSONObject json) throws JSONException {
		String name = "";
		if (!json.isNull("n")) {
			name = json.getString("n");
		}
		setTextViewText(v, R.id.tvName, name);
		
		String position = "";
		if (!json.isNull("dt")) {
			position = json.getString("dt");
		}
		setTextViewText(v, R.id.tvPosition, position);
		
		String tel = "";
		if (!json.isNull("t")) {
			tel = json.getString("t");
		}
		setTextViewText(v, R.id.tvTel, tel);
		
		String company = "";
		if (!json.isNull("co")) {
			company = json.getString("co");
		}
		setTextViewText(v, R.id.tvCompany, company);
		
		String emal = "";
		if (!json.isNull("e")) {
			emal = json.getString("e");
		}
		setTextViewText(v, R.id.tvEmail, emal);
		
		String area = "";
		if (!json.isNull("a")) {
			area = json.getString("a");
		}
		setTextViewText(v, R.id.tvArea, area);
		
		String web = "";
		if (!json.isNull("h")) {
			web = json.getString("h");
		}
		setTextViewText(v, R.id.tvCoWeb, web);
		
		String signature = "";
		if (!json.isNull("s")) {
			signature = json.getString("s");
		}
		setTextViewText(v, R.id.tvSignature, signature);
	}
}
