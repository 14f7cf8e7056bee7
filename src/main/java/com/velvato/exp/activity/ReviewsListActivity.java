/*
 * Lists the reviews for the user given by the "uri" intent extra, and offers a button to write a
 * review unless that user is the current one. The list is fetched again on every onResume, so
 * returning from ReviewsPageActivity shows new entries. The response's "r" object holds an "rl"
 * array; each element is mapped to a ReviewsData and passed, with the empty-state view, to
 * ReviewsListAdapter.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ReviewsListAdapter;
import com.velvato.exp.data.ReviewsData;
import com.velvato.exp.utils.Utility;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评列表
 *
 */
public class ReviewsListActivity extends Activity {

	private Button btn_comment;
	/**
	 * The uri of the reviewed user, read from the intent. It is used for the fetch URL, the
	 * own-page check and the adapter.
	 */
	private String uri;
	private String name;
	private TextView noReviews;
	private ListView reviewsListView;
	private List<ReviewsData> reviewsList;
	private ReviewsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews_list);
		uri = getIntent().getStringExtra("uri");
		name = getIntent().getStringExtra("name");

		initView();
		initActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in onCreate, refreshes the list after returning from the review
		// page.
		getCommentList();
	}

	private void initView() {

		noReviews = (TextView) findViewById(R.id.no_reviews);
		reviewsListView = (ListView) findViewById(R.id.reviewsListView);
		reviewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		btn_comment = (Button) findViewById(R.id.btn_comment);
		// The comment button is hidden when the listed uri equals the current user's uri, so users
		// cannot review themselves.
		if (AppContext.getCurrentUser().getUri().equals(uri)) {
			btn_comment.setVisibility(View.GONE);
		} else {
			btn_comment.setVisibility(View.VISIBLE);
		}
		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewsListActivity.this,
						ReviewsPageActivity.class);
				// The name and uri are forwarded so the review page targets the same user.
				intent.putExtra("name", name);
				intent.putExtra("uri", uri);
				startActivity(intent);
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(layout, params);
			layout.findViewById(R.id.actionbar_custom_back).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					});

			((TextView) layout.findViewById(R.id.actionbar_custom_tv))
					.setText("点评列表");
		}
	}
	
	/**
	 * 获取点评列表
	 */
	private void getCommentList() {
		// The uri is appended to the configured URL as a query parameter.
		String url = Config.getEachotherReviewsUrl() + "&uri=" + uri;
		GStoneHttpClient client = new GStoneHttpClient();
		// Authorization is enabled on this client before the GET is sent.
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("ReviewsList", json.toString());
					try {
						JSONObject obj = json.getJSONObject("r");
						// With zero entries, only the empty-state view is shown and no new adapter
						// is set.
						int count = obj.getJSONArray("rl").length();
						if (count > 0) {
							noReviews.setVisibility(View.GONE);
							reviewsList = new ArrayList<ReviewsData>();
							JSONArray arr = obj.getJSONArray("rl");
							for (int i = 0; i < count; i++) {
								JSONObject jsonObj = (JSONObject) arr.get(i);
								ReviewsData data = new ReviewsData();
								// ts, uri, rid and c are read with get methods and throw if
								// absent. One bad element aborts the whole parse before an adapter
								// is set. nm, p and sts fall back to defaults.
								long timestep = jsonObj.getLong("ts");
								String Useruri = jsonObj.getString("uri");
								int rid = jsonObj.getInt("rid");
								String nickname = jsonObj.optString("nm");
								String comment_content = jsonObj
										.getString("c");
								data.setHeadPath(jsonObj.optString("p"));
								data.setCertifiStatus(jsonObj.optInt("sts"));
								data.setUri(Useruri);
								data.setContent(comment_content);
								data.setRid(rid);
								data.setTimestep(timestep);
								data.setNickname(nickname);
								reviewsList.add(data);
							}
							// The adapter also receives the empty-state view and the listed uri,
							// along with the freshly built list.
							adapter = new ReviewsListAdapter(ReviewsListActivity.this, uri,
									noReviews, reviewsList);
							reviewsListView.setAdapter(adapter);
						} else {
							noReviews.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int code, String description) {
					// Any failure code is turned into a short toast through
					// Utility.getErrorCodeDescription.
					ToastUtils.makeText(
							getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}
			}, true);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
