/*
 * Shows a paged list of past reviews for the id passed as the "ei" extra, with pull-to-refresh and
 * pull-to-load-more on an XListView. onCreate binds the adapter to contentArrayList and calls
 * onRefresh at once, so the first page loads on opening. onRefresh and onLoadMore set mIsRefresh
 * and call getEvaluationlist, which requests ten items. On success it either replaces the list and
 * resets the page counter or appends to it and advances the counter. stopListViewRequest ends both
 * list animations and clears mIsRefresh.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.common.widget.xlistview.XListView.IXListViewListener;
import com.velvato.exp.R;
import com.velvato.exp.adapter.EvaluationListAdapter;
import com.velvato.exp.data.EvaluationContent;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史评价页面
 *
 */
public class EvaluationActivity extends Activity implements IXListViewListener {
	/** contentArrayList是装EvaluationContent的一个容器*/
	private ArrayList<EvaluationContent> contentArrayList = new ArrayList<EvaluationContent>();
	/** mListView是自定义的XListView*/
	private XListView mListView;
	/** adapter是 EvaluationListAdapter*/
	private EvaluationListAdapter adapter;
	/**
	 * Next page to fetch on load-more. It starts at 0, becomes 1 after a refresh and rises by one
	 * after each non-empty load-more. For example, a refresh fetches p=0, then a load-more fetches
	 * p=1 and leaves page at 2.
	 */
	private int page = 0;
	/**
	 * -1 when the "ei" extra is missing, and that value is still sent in the URL.
	 */
	private int eid;
	/**
	 * Selects p=0 or p=page for the next request; stopListViewRequest resets it to false.
	 */
	private boolean mIsRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_evaluation);
		mIsRefresh = false;
		initActionBar();
		eid = getIntent().getIntExtra("ei", -1);
		mListView = (XListView) findViewById(R.id.lawyer_homepage_evaluation_list_view);
		adapter = new EvaluationListAdapter(this,contentArrayList);
		mListView.setAdapter(adapter);
		mListView.setFooterViewHide();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		onRefresh();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);// 去掉logo
			actionBar.setDisplayShowTitleEnabled(false);// 去掉title
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout,layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EvaluationActivity.this.finish();
						}
					});
			TextView tv = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			tv.setText("历史评价");
		}

	}
	/**
	 * 获取历史评价
	 */
	private void getEvaluationlist() {
		// Page size. The reply check below treats fewer than this many items as the last page, so
		// the literal 10 there must change with it.
		int count = 10;
		final boolean isRefresh = mIsRefresh;
		String method = "CommentList.do?v=2.2.2";
		// The method string already carries "?v=", so the parameters below are appended with "&".
		String url = "https://api.example/exp/" + method;
		//下拉刷新时从第0页请求
		if (mIsRefresh) {
			url += "&ei=" + eid + "&c=" + count + "&p=" + 0;
		} else {
			url += "&ei=" + eid + "&c=" + count + "&p=" + page;
		}
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					System.out.println("response=" + response);
					JSONArray jsonArray;
					try {
						jsonArray = response.getJSONArray("s");
						// An empty page disables load-more and returns before the refresh branch,
						// so after a refresh with no items the old entries stay on screen.
						if(jsonArray.length()==0){
							mListView.setPullLoadEnable(false);
							mListView.setNoLoadFooterView("没有更多评价啦", null);
							stopListViewRequest();
							return;
						}
						// The flag as it was when this request was made, so a later request cannot
						// change how this reply is handled.
						if (isRefresh) {
							mListView.setLastRefreshTime(System.currentTimeMillis());
							contentArrayList.clear();
							page = 1;
						}else{
							page++;
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							EvaluationContent evaluationContent = new EvaluationContent();
							// Missing fields fall back to an empty name and content, a timestamp
							// of 0 and a rating of 5.
							evaluationContent.setUserName(object.optString("n",""));
							evaluationContent.setContent(object.optString("c",""));
							evaluationContent.setTimestamp(object.optLong("ts"));
							evaluationContent.setRatingbarData(object.optInt("s", 5));
							contentArrayList.add(evaluationContent);
						}
						// A reply of 7 items ends paging. Exactly 10 keeps load-more on even if
						// nothing more exists, and the next, empty reply then turns it off.
						if(jsonArray.length()<10){
							mListView.setPullLoadEnable(false);
							mListView.setNoLoadFooterView("没有更多评价啦", null);
						} else {
							mListView.setPullLoadEnable(true);
							mListView.setNoLoadFooterView("上拉加载更多", null);
						}
		                adapter.notifyDataSetChanged();
		                stopListViewRequest();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
						
				}

				@Override
				public void onFailure(int errorCode, String content) {
                	// Failure ends the list animations before the server's text is shown as a
                	// toast.
                	stopListViewRequest();
					ToastUtils.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
				}
				
				
			}, false);
		} catch (MalformedURLException e) {
			// A malformed URL also ends the animations, so the list does not stay in a loading
			// state.
			stopListViewRequest();
			e.printStackTrace();
		
		}
		
	}
	@Override
	public void onRefresh() {
		mIsRefresh = true;
		getEvaluationlist();
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		getEvaluationlist();
	}

	/**
	 * Clears both loading states whichever request ran. Resetting mIsRefresh means the next
	 * request uses p=page unless onRefresh sets the flag again.
	 */
	private void stopListViewRequest() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mIsRefresh = false;
	}
}
