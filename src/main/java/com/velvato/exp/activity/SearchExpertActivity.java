/*
 * Shows a full-screen search box above a list of experts and loads results page by page from the
 * QueryExpert endpoint. A keyboard search action checks the trimmed text and calls onRefresh,
 * which clears the list, resets the page and requests the first page. Pulling up calls onLoadMore,
 * which requests the next page with the current keywords. Both go through requestSearchExpert,
 * whose callback appends parsed items to the shared expertsDataArrayList, advances page and
 * decides whether loading more stays enabled. Tapping a row opens LawyerActivity with that
 * expert's id.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ExpertsItemAdapter;
import com.velvato.exp.data.ExpertsItem2;
import com.velvato.exp.utils.TextUtil;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.ClearEditText;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.common.widget.xlistview.XListView.IXListViewListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchExpertActivity extends Activity implements
		OnClickListener, IXListViewListener {

	private LinearLayout mParentLl;
	private ClearEditText mSearchExpertEt;
	private TextView mCancelTv;
	private TextView mNoResultTv;
	private XListView mListView;
	private int type;
	/**
	 * Backing list shared with the adapter; rows are changed in place, so the adapter must be
	 * notified after every change.
	 */
	private ArrayList<ExpertsItem2> expertsDataArrayList = new ArrayList<ExpertsItem2>();
	private ExpertsItemAdapter adapter;
	// 每页显示数量
	private int count = 20;
	// 页码，逐步累加
	private int page = 0;
	private Handler mHandler = new Handler();
	private String keywords;
	/**
	 * special, area and grade stay 0 here, so a search without keywords sends 0 for each filter.
	 */
	private int special = 0;
	private int area = 0;
	private int grade = 0;
	private String TAG = "SearchExpertActivity";
	/**
	 * Set true by onRefresh and false by onLoadMore; the response handler reads it to decide
	 * whether page restarts at 1 or is incremented.
	 */
	private boolean mIsRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_expert);
		// Anchors the window at the top and stretches it to full width and height.
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		initView();
	}

	private void initView() {
		mParentLl = (LinearLayout) findViewById(R.id.activity_search_expert_parent_ll);
		mSearchExpertEt = (ClearEditText) findViewById(R.id.activity_search_expert_et);
		mCancelTv = (TextView) findViewById(R.id.activity_search_expert_cancel_tv);
		mNoResultTv = (TextView) findViewById(R.id.activity_search_expert_no_result_tv);
		mListView = (XListView) findViewById(R.id.activity_search_expert_lv);
		// Both pull gestures start off; loading more is turned on only after a response returns a
		// full page.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mSearchExpertEt.setHintTextColor(getResources().getColor(R.color.gstone_text_color));
		mSearchExpertEt.setHint("关键字");

		initData();
		setListener();

	}

	private void initData() {
		adapter = new ExpertsItemAdapter(this, expertsDataArrayList);
		mListView.setAdapter(adapter);

	}

	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and other positions are shifted down by one to index the
				// data list, so position 1 opens the first expert.
				if (position != 0) {
					ExpertsItem2 item = expertsDataArrayList.get(position - 1);

					Log.v("someone", item.toString());
					Intent intent = new Intent(SearchExpertActivity.this, LawyerActivity.class);
					intent.putExtra("id", item.getUid());
					SearchExpertActivity.this.startActivity(intent);
				}
			}
		});

		// 检索专家
		mSearchExpertEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for the search action even when the text is empty or rejected,
				// which consumes the event; other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keywords = mSearchExpertEt.getText().toString().trim();
					LogUtil.e("keywords", keywords);
					// Empty input does nothing, and input that fails the character check shows a
					// toast instead of searching.
					if (!TextUtil.isEmpty(keywords)){
						if (Util.checkSearchInput(keywords)) {
							AndroidUtil.setInputmethodHide(SearchExpertActivity.this, mSearchExpertEt);
							onRefresh();
							mListView.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.makeText(SearchExpertActivity.this, "抱歉，搜索内容只能包含中文、英文、数字、下划线", Toast.LENGTH_SHORT);
						}
					}
					return true;
				}
				return false;
			}
		});
		
		mSearchExpertEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps keywords in step with every edit, untrimmed, so a later load-more sends
				// whatever is currently typed.
				keywords = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		mCancelTv.setOnClickListener(this);
	}

	/**
	 * Stops both indicators and stamps the refresh time; both onRefresh and onLoadMore call it
	 * before their request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Utility.getCurrentTime());
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		onLoad();
		mIsRefresh = true;
		// 清空列表
		expertsDataArrayList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Page restarts at 0, so the first request asks for p=0; a successful response then sets
		// it to 1.
		page = 0;

		requestSearchExpert(type, keywords, special, area, grade, "检索结果为空");
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onLoadMore() {
		onLoad();
		mIsRefresh = false;

		// No reset here: the current page value is sent and then incremented on success, so right
		// after a refresh this asks for p=1 and leaves page at 2.
		requestSearchExpert(type, keywords, special, area, grade, "没有更多结果");
	}

	/**
	 * 发起检索
	 * 
	 * @param type
	 *            类型
	 * @param keywords
	 *            　带关键词检索
	 * @param special
	 *            专长
	 * @param region
	 *            地区
	 * @param grade
	 *            等级
	 * @param noResultRender
	 *            无结果时的提示
	 */
	public void requestSearchExpert(int type, String keywords, int special, int region, int grade,
			final String noResultRender) {
		// Disabled for the length of the request; it stays off if the request fails or returns no
		// rows.
		mListView.setPullLoadEnable(false);
		String url = "";
		try {
			// Without keywords the query filters by specialty, region and grade; with keywords
			// only the URL-encoded text and the paging values are sent.
			if(keywords == null || keywords.equals("")){
				url = "https://api.example/exp/QueryExpert.do?v=2.2.2&c=" + count
						+ "&p=" + page + "&s=" + special + "&a=" + region
						+ "&g=" + grade;
			}else{
				url = "https://api.example/exp/QueryExpert.do?v=2.2.2&k="+URLEncoder.encode(keywords, "UTF-8")+"&c=" + count
						+ "&p=" + page;
				
			}
			Log.v("search_url", url);
			GStoneHttpClient.create(true).get(SearchExpertActivity.this, url,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							LogUtil.i(TAG, "json:" + json.toString());
							// An absent or empty "s" array shows noResultRender as a toast and
							// leaves the list as it is, which after a refresh means empty.
							if (json.has("s") && json.optJSONArray("s").length() != 0){
								try {
									JSONArray jsonArray = json.getJSONArray("s");
									for (int i = 0; i < jsonArray.length(); i++) {
										ExpertsItem2 expertsDatas = new ExpertsItem2();
										JSONObject jsonObject = (JSONObject) jsonArray
												.get(i);
										expertsDatas.setUid(jsonObject.optInt("ei"));
										expertsDatas.setName(jsonObject.optString("en", ""));
										expertsDatas.setHeadPath(jsonObject.optString("p"));
										expertsDatas.setCertifiStatus(jsonObject.optInt("sts"));
										expertsDatas.setGrade(jsonObject.optString("g", ""));
										expertsDatas.setType(jsonObject.optInt("t"));
										expertsDatas.setCompany(jsonObject.optString("c", ""));
										expertsDatas.setIndtroduction(jsonObject.optString("d", ""));
										// A missing fee is stored as -1.
										expertsDatas.setText_fee((float)jsonObject.optDouble("tf", -1));
										expertsDatas.setPhone_fee((float)jsonObject.optDouble("pf", -1));
										Log.v("expt", jsonObject.toString());
										expertsDataArrayList.add(expertsDatas);
									}

									if (mIsRefresh) {
										page = 1;
									} else {
										++page;
									}

									// 当前页数 不足size量，则不允许继续向上加载
									if (jsonArray.length() < count){
										mListView.setPullLoadEnable(false);
									}else{
										mListView.setPullLoadEnable(true);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs even after a JSONException, so rows added before the
								// failure still appear, though page is not advanced.
								adapter.notifyDataSetChanged();
								stopList();
								
								if (mNoResultTv.getVisibility() == View.VISIBLE)
									mNoResultTv.setVisibility(View.GONE);

								if (mListView.getVisibility() == View.GONE)
									mListView.setVisibility(View.VISIBLE);
							} else {
								// 暂无结果
								ToastUtils.makeText(
										getApplicationContext(),
										noResultRender, Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void onFailure(int code, String description) {
							stopList();
						}
						@Override
						public void onFailure() {
							stopList();
						}
					}, true);

		} catch (Exception e) {
			// Any exception while encoding the keywords or starting the request only stops the
			// list indicators.
			stopList();
			e.printStackTrace();
		}
	}

	private void stopList() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_expert_cancel_tv:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
