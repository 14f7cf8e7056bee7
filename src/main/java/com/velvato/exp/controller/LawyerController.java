/*
 * Returns the reviews stored locally for an id at once and syncs with the server in the
 * background. Each server entry is compared with the newest stored review time. Entries before the
 * first one whose timestamp equals it count as new; they are saved through Reviews and passed to
 * the callback.
 */
package com.velvato.exp.controller;

import android.content.Context;

import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.NetCallback;
import com.velvato.exp.content.LawyerInfoContentProvider;
import com.velvato.exp.data.ReviewInfo;
import com.velvato.exp.db.Reviews;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LawyerController {
	private static final String TAG = "LawyerController";

	/**
	 * Delegates with showLoading set to false.
	 */
	public List<ReviewInfo> getReviews(final Context context, final int eid, final NetCallback<List<ReviewInfo>> callback) {
		return getReviews(context, eid, callback, false);
	}
	
	public List<ReviewInfo> getReviews(final Context context, final int eid, final NetCallback<List<ReviewInfo>> callback, boolean showLoading) {
		Reviews dao = new Reviews();
		// This cached list is what the method returns. It never includes anything the request
		// below fetches.
		List<ReviewInfo> reviews = dao.getReviews(context, eid);
		
		GStoneHttpClient client = GStoneHttpClient.create(true);
		String url = Config.getReviewsUrl(eid);
		try {
			client.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (!json.isNull("s")) {
							Reviews dao = new Reviews();
							// Read before parsing so that the loop can stop at the first review
							// already stored.
							long timestamp = dao.getLatestReviewTime(context, eid);
							
							JSONArray arr = json.getJSONArray("s");
							ArrayList<ReviewInfo> reviews = new ArrayList<ReviewInfo>();
							if (0 != arr.length()) {
								for (int i=0; i<arr.length(); ++i) {
									JSONObject reviewObj = arr.getJSONObject(i);
									ReviewInfo item = LawyerInfoContentProvider.formatReviewInfo(reviewObj);
									// Stops at the first match. For timestamps [30, 20, 10] and a
									// stored latest of 20, only the 30 entry is kept. If no
									// timestamp matches, every entry is added.
									if (item.getTimestamp() == timestamp) {
										break;
									}
									reviews.add(item);
								}
								// When nothing is new, the callback is not called at all.
								if (reviews.size() > 0) {
									dao.add(context, eid, reviews);
									callback.onSuccess(reviews);
								}
							} else {
								// An empty array deletes the stored reviews for this id without
								// notifying the callback.
								dao.delete(context, eid);
							}
						} else {
							// A missing or null "s" key reports success with a null list.
							callback.onSuccess(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String content) {
					callback.onFailure(errorCode, content);
				}
			}, showLoading);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return reviews;
	}
}
