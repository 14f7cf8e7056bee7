/*
 * Shows a paged, pull-to-refresh list of questions fetched as JSON from the QuestList endpoint.
 * onRefresh and onLoadMore both set mIsRefresh and then call fetchData, which builds the page
 * query from that flag and page_s. The callback either replaces the list (refresh) or appends to
 * it (load more), notifies the adapter and stops the list's spinners. A tapped row opens
 * ViesQuestionActivity with request code 17, and its result can mark that row's status in the
 * adapter.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velvato.common.config.AppConfig;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.exp.R;
import com.velvato.exp.adapter.NewQuestionsListAdapter;
import com.velvato.exp.data.NewQuestion;
import com.velvato.exp.hx.HXNotifierManager;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FreeQuestionFragment extends Fragment implements XListView.IXListViewListener{
	private String TAG = FreeQuestionFragment.class.getSimpleName();

	/**xlist listview and listview adapter*/
	private XListView mListView;
	private NewQuestionsListAdapter adapter;
	/**
	 * Backing list shared with the adapter by reference; fetchData mutates it in place and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<NewQuestion> newQuestionArrayList = new ArrayList<NewQuestion>();


	/**
	 * True while the pending request is a refresh; stopListViewRequest clears it after every
	 * response or failure.
	 */
	boolean mIsRefresh = false;
	/**
	 * Next page number to request on load more. A refresh always asks for page 0 and then sets
	 * this to 1, and each load more increments it, so the sequence is 0, 1, 2 and so on.
	 */
	public int page_s = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_questions_all, null);
		mListView = (XListView) rootView.findViewById(R.id.questions_xlist_view);

		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.i(TAG, "onActivityCreated");
		adapter = new NewQuestionsListAdapter(getActivity(), newQuestionArrayList);
		mListView.setAdapter(adapter);
		mListView.setFooterViewHide();
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

		// The last refresh time is kept as a millisecond string in app settings; when nothing is
		// stored yet the current time is shown instead.
		String last_time = AppConfig.getAppSettingString(getActivity(), "last_fresh_question_time");
		if(TextUtils.isEmpty(last_time)) {
			mListView.setLastRefreshTime(System.currentTimeMillis());
		} else {
			mListView.setLastRefreshTime(Long.parseLong(last_time));
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// Position 0 is skipped, and later positions are shifted down by one to index the
				// adapter, so list position 3 reads adapter item 2.
				if (position == 0) {
				} else {
					Object object = adapter.getItem(position - 1);
					if (object == null) {
						return;
					} else if (object instanceof NewQuestion) {
						NewQuestion question = (NewQuestion)object;
						Intent intent = new Intent(getActivity(), ViesQuestionActivity.class);
						intent.putExtra("question", question);
						// Request code 17 is matched again in onActivityResult.
						startActivityForResult(intent, 17);
						return;
					}
				}
			}
		});

		mListView.setFooterViewHide();
		// An initial refresh runs as soon as the list is set up, so the first page loads without a
		// pull gesture.
		onRefresh();
	}


	@Override
	public void onRefresh() {
		mIsRefresh = true;
		load();
	}

	private void load() {
		fetchData();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		load();
	}


	/**
	 * Ends both the refresh and load-more animations whichever one was running, and resets the
	 * refresh flag.
	 */
	private void stopListViewRequest() {
		// XListView stopLoadMore stopRefresh
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mIsRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches on return only when the is_refresh_question setting is true; the null check
		// skips this before the view exists.
		if(mListView != null && AppConfig.getAppSettingBoolean(getActivity(), "is_refresh_question")) {
			onRefresh();
		}
		LogUtil.i(TAG, "onResume");
	}


	/**
	 * fetch Question list json data
	 */

	private void fetchData() {
		GStoneHttpClient httpClient = new GStoneHttpClient();

		int t = 0;
		int c = 20;
		// The flag is copied so the callback applies the response the way the request was made,
		// even if mIsRefresh changes before it returns.
		final boolean isRefresh = mIsRefresh;

		//after refresh, clear newquestionlist and p => 0
		String requestUrl = "https://api.consult.example/exp/QuestList.do?v=2.2.2";
		if (mIsRefresh) {
			// A refresh also clears notifications of notice type 1 through HXNotifierManager.
			HXNotifierManager.cancelNotiflerByNoticeType(getActivity(), 1);
			// Page size c is 20 and t is 0; a refresh requests p=0, for example
			// "...&t=0&c=20&p=0".
			requestUrl += "&t=" + t + "&c=" + c + "&p=" + 0;
		} else {
			requestUrl += "&t=" + t + "&c=" + c + "&p=" + page_s;
		}

		httpClient.setEnableAuthorization(true);
		RequestParams requestParams = new RequestParams();
		try {
			httpClient.post(getActivity(), requestUrl, requestParams, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject response) {
					try {
						LogUtil.e(TAG, "json=" + response.toString());
						JSONArray questionsJsonArray = response.getJSONArray("s");
						//keep refresh and refresh time
						if (isRefresh) {

							// A successful refresh clears the has_new_question flag and the notice
							// on MainActivity, resets paging, empties the list and records the
							// refresh time.
							AppConfig.setAppSettingBoolean(getActivity(), "has_new_question", false);
							if (getActivity() instanceof MainActivity) {
								MainActivity mainActivity = (MainActivity)getActivity();
								mainActivity.displayNotice(0, 0);
							}
							page_s = 1;
							newQuestionArrayList.clear();
							long currentTime = System.currentTimeMillis();
							mListView.setLastRefreshTime(currentTime);
							AppConfig.setAppSettingString(getActivity(), "last_fresh_question_time", String.valueOf(currentTime));
						} else {
							page_s++;
						}

						// Each element is mapped from its short JSON keys into a NewQuestion;
						// missing keys fall back to the opt defaults, which are empty string or 0.
						for (int i=0; i<questionsJsonArray.length(); i++) {
							JSONObject questionJson = (JSONObject)questionsJsonArray.get(i);
							NewQuestion question = new NewQuestion();
							question.setQuestion_id(questionJson.optString("qi"));
							question.setUser_name(questionJson.optString("un"));
							question.setExpert_name(questionJson.optString("en"));
							question.setContent(questionJson.optString("c"));
							question.setTimestamp(questionJson.optLong("ts"));
							question.setMedia_url(questionJson.optString("m"));
							question.setStatus(questionJson.optInt("s"));
							question.setUsr_id(questionJson.optInt("ui"));
							question.setHeadPath(questionJson.optString("p"));
							question.setType(0);
							newQuestionArrayList.add(question);
						}
						adapter.notifyDataSetChanged();
						// A page shorter than c means there is nothing more to load: with c at 20,
						// a page of 12 items turns pull-to-load off, while a full page of 20 keeps
						// it on.
						if (questionsJsonArray.length() < c) {
							mListView.setPullLoadEnable(false);
							mListView.setFooterViewHide();
						} else {
							mListView.setPullLoadEnable(true);
						}
						// Only reached when parsing succeeds; a JSONException skips this call, so
						// the spinners keep running.
						stopListViewRequest();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String message) {
					stopListViewRequest();
					ToastUtils.makeText(getActivity(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);
				}

				@Override
				public void onFailure() {
					stopListViewRequest();
					super.onFailure();
				}
			});
		} catch (Exception e) {
			// A failure while building or sending the request is handled like a failed response,
			// stopping the spinners.
			stopListViewRequest();
			e.printStackTrace();
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 17 that reports isViesed updates the row whose id
		// matches qid, setting its status to 1.
		if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
			boolean isViesed = data.getBooleanExtra("isViesed", false);
			String qid = data.getStringExtra("qid");
			if (isViesed) {
				adapter.resetStatus(qid, 1);
			}
		}
	}



	private static final String ARG_SECTION_NUMBER = "section_number";

}
