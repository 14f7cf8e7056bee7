/*
 * Converts server review JSON into ReviewInfo objects. formatReviewInfo maps one object's short
 * keys onto a ReviewInfo, and formatReviews applies it to each array element in order.
 */
package com.velvato.exp.content;

import com.velvato.exp.data.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LawyerInfoContentProvider {
	/**
	 * The opt getters are used, so a missing key gives an empty name or content and zero stars or
	 * timestamp rather than an exception.
	 */
	public static ReviewInfo formatReviewInfo(JSONObject reviewObj) {
		ReviewInfo item = new ReviewInfo();
		item.setName(reviewObj.optString("n"));
		item.setStars(reviewObj.optInt("s"));
		item.setContent(reviewObj.optString("c"));
		item.setTimestamp(reviewObj.optLong("ts"));
		
		return item;
	}
	
	/**
	 * An empty array gives an empty list. A non-object element throws JSONException.
	 */
	public static List<ReviewInfo> formatReviews(JSONArray arr) throws JSONException {
		ArrayList<ReviewInfo> reviews = new ArrayList<ReviewInfo>();
		for (int i=0; i<arr.length(); ++i) {
			JSONObject reviewObj = arr.getJSONObject(i);
			reviews.add(formatReviewInfo(reviewObj));
		}
		
		return reviews;
	}
}
