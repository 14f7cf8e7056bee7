/*
 * Shows an expert's profile: avatar and certification badge from the launching intent, then name,
 * grade, company, description and up to three cases and three publications fetched from the server
 * each time the screen resumes. The expert id comes from the intent or falls back to the current
 * user, and comparing it with the current uid picks owner or visitor wording for empty sections.
 * Tapping the about, case or publication rows opens a detail screen with the same id, avatar path
 * and certification flag. While chat is logged in, a new-message receiver can trigger a refetch,
 * and it is unregistered in onDestroy. A scan result returned here is confirmed with the server
 * before web login opens.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code for the capture activity; onActivityResult matches it to hand the scanned text
	 * to finishScan.
	 */
	private final static int EXP = 3;
	/**
	 * Request code passed when goWebLoginActivity starts LoginWebActivity.
	 */
	private final static int LOGIN_WEB_REQUEST = 5;

	/**
	 * Clickable section rows; onClick routes each to its detail screen by view id.
	 */
	private TextView Intro_rl_about,
			Intro_rl_case, Intro_rl_publisher;
	
	/**
	 * Each container and its empty-state label toggle as a pair: a non-empty list in the response
	 * shows the container and hides the label, otherwise the reverse.
	 */
	private LinearLayout ll_case;
	private TextView tv_NoCase;
	private LinearLayout ll_publish;
	private TextView tv_NoPublish;

	SimpleDraweeView avatar;
	private TextView tv_LawyerName;
	private TextView tv_LawyerGrade;
	private EditText tv_CompanyName;
	/**
	 * Three numbered rows for the newest case descriptions.
	 */
	private TextView tv_description,tv_caseList,tv_caseList2,tv_caseList3;
	/**
	 * Used as numbered rows 1 to 3, each holding one publication entry's 'pd' text.
	 */
	private TextView	tvPostenTime,tvPostenDescription,tvPostenJournal;

	private String caseTime,caseDescription;
	private int eid;
	/**
	 * True when the shown profile is the logged-in user's own; set only when a current user
	 * exists, so otherwise it keeps its earlier value, false at first.
	 */
	private boolean editable;
	/**
	 * Taken from the launching intent, used for the avatar and forwarded unchanged to every detail
	 * screen.
	 */
	String mHeadPath;
	private boolean mIsCertified = false;
	/**
	 * Holds the latest response's case array; replaced on each successful fetch that has cases.
	 */
	JSONArray jsonArray_case;
	/**
	 * Non-null only between a registration made while chat was logged in and onDestroy.
	 */
	private RefreshNewInfoBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		initActionBar();
		initView();
		
		// Registered after initView so a broadcast-triggered fetch finds the views already bound.
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile is reloaded whenever this screen returns to the foreground, including after
		// a detail screen closes.
		getLawyerUserData();
	}
	/**
	 * Reads the id, avatar path and certification flag from the intent, binds views and wires the
	 * three section rows to onClick.
	 */
	private void initView() {
		// Defaults to the logged-in user's uid when no "ei" extra is given, so the screen then
		// shows the user's own profile. That fallback assumes a current user exists.
		eid = getIntent().hasExtra("ei") ? getIntent().getIntExtra("ei", 0)
				: AppContext.getCurrentUser().getUid();
		mHeadPath = getIntent().getStringExtra("head_path");
		mIsCertified = getIntent().getBooleanExtra("is_certified", false);

		Intro_rl_about = (TextView) findViewById(R.id.Intro_rl_about);
		Intro_rl_case = (TextView) findViewById(R.id.intro_rl_case);
		Intro_rl_publisher = (TextView) findViewById(R.id.intro_rl_publisher);
		
		ll_case = (LinearLayout) findViewById(R.id.ll_case);
		tv_NoCase = (TextView) findViewById(R.id.tv_NoCase);
		ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
		tv_NoPublish = (TextView) findViewById(R.id.tv_NoPublish);
		
		avatar = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
		tv_LawyerName = (TextView) this.findViewById(R.id.intro_name_tv);
		tv_LawyerGrade=(TextView)findViewById(R.id.intro_grade_tv);
		tv_CompanyName = (EditText) this.findViewById(R.id.intro_company_tv);
		tv_description = (TextView) findViewById(R.id.intro_tv_description);
		tv_caseList = (TextView) findViewById(R.id.intro_tv_case1);
		tv_caseList2 = (TextView) findViewById(R.id.intro_tv_case2);
		tv_caseList3 = (TextView) findViewById(R.id.intro_tv_case3);
		
		tvPostenTime = (TextView) findViewById(R.id.intro_posten_time_tv);
		tvPostenDescription = (TextView) findViewById(R.id.intro_posten_description_tv);
		tvPostenJournal = (TextView) findViewById(R.id.intro_posten_journal_tv);

		Intro_rl_about.setOnClickListener(this);
		Intro_rl_case.setOnClickListener(this);
		Intro_rl_publisher.setOnClickListener(this);

		// The avatar comes from the intent's path, not the server response, so a refetch does not
		// change it.
		avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
		// The badge is only ever made visible here; with the flag false its layout visibility
		// stands.
		if (mIsCertified) {
			findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
		}
		
	}
	private void initActionBar() {
		// Replaces the default bar with a custom view holding a back button, the title and a
		// right-hand image button; without an action bar nothing is set up.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.actionbar_my_custom,
					null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);

			v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView tv = (TextView) v.findViewById(R.id.actionbar_custom_tv);
			tv.setText("简介");
			ImageButton rightIb = (ImageButton) v
					.findViewById(R.id.actionbar_custom_right_imageButton);
			rightIb.setBackgroundResource(R.drawable.icon_web);
			// The right button is hidden; when shown, tapping it starts the capture activity with
			// request code EXP.
			rightIb.setVisibility(View.GONE);
			rightIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							MipcaActivityCapture.class);
					startActivityForResult(intent, EXP);
				}
			});
		}
	}
	/**
	 * Sets the empty-state wording first, then requests the profile for eid with authorization;
	 * the callback overwrites views with what the response holds, so placeholders remain only for
	 * missing sections.
	 */
	private void getLawyerUserData() {
		AppUser u = AppContext.getCurrentUser();
		if (u != null) {
			editable = u.getUid() == eid;
		}
		// For eid 42 viewed by user 42 the owner wording is used; any other viewer gets the
		// third-person wording.
		if (editable) {
			tv_description.setText("您还未上传您的简介信息");
			tv_NoCase.setText("您还未上传代表性案例");
			tv_NoPublish.setText("您还未上传发表物信息");
		} else {
			tv_description.setText("该专家还未上他的传简介信息");
			tv_NoCase.setText("该专家还未上传代表性案例");
			tv_NoPublish.setText("该专家还未上传发表物信息");
		}
		String url = "https://api.example/exp/ExpertInfo.do?v=2.2.2&ei=" + eid;
		
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					Log.v("response", response.toString());
					tv_LawyerName.setText(response.optString("n", ""));
					tv_LawyerGrade.setText(response.optString("g"));
					tv_CompanyName.setText(response.optString("cn", ""));
					// optString returns an empty string for a missing key, so a missing or empty
					// 'ed' leaves the placeholder set above.
					if(response.optString("ed")!=null && !response.optString("ed").equals("")){
						tv_description.setText(response.optString("ed"));
					}
					try {
						//案例
						if(response.has("cs")&& response.optJSONArray("cs").length()!=0){
							tv_NoCase.setVisibility(View.GONE);
							ll_case.setVisibility(View.VISIBLE);
							jsonArray_case = response.optJSONArray("cs");
							int length = 0;
							List<JSONObject> list = new ArrayList<JSONObject>();
							// Both branches give the full array length: 2 entries give min(2,3)=2
							// and 5 entries give max(5,3)=5, so every entry is copied and sorted,
							// and only the first three after sorting are shown.
							if(jsonArray_case.length()<3){
								length = Math.min(response.optJSONArray("cs").length(), 3);
							}else{
								length = Math.max(response.optJSONArray("cs").length(), 3);
							}
							for(int i = 0;i<length;i++){
								// getJSONObject throws for a non-object entry; the JSONException
								// is caught below and skips the rest of the update, publications
								// included.
								list.add(jsonArray_case.getJSONObject(i));
							}
							// Newest first by the numeric 't' field; equal times compare as 1, and
							// a missing or non-numeric 't' compares as 0 after logging the error.
							Collections.sort(list, new Comparator<JSONObject>(){
								@Override
								public int compare(JSONObject lhs,
										JSONObject rhs) {
									int ret = 0;
									try {
										long tsLeft = lhs.getLong("t");
										long tsRight = rhs.getLong("t");
										ret = tsLeft>tsRight?-1:1;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return ret;
								}});
							// The array size picks how many rows to fill; three or more take the
							// last branch and show sorted entries 0 to 2, so cases timestamped 10,
							// 40, 20, 30 show as 40, 30, 20.
							if(response.optJSONArray("cs").length()==1){
								JSONObject object = list.get(0);
								caseTime = Util.ts2Date2(object.optString("t"));
								caseDescription = object.optString("cd");
								tv_caseList.setText("1、"+caseDescription);
								tv_caseList.setVisibility(View.VISIBLE);
								tv_caseList2.setVisibility(View.GONE);
								tv_caseList3.setVisibility(View.GONE);
							}else if(response.optJSONArray("cs").length()==2){
								JSONObject object = list.get(0);
								caseTime = Util.ts2Date2(object.optString("t"));
								caseDescription = object.optString("cd");
								tv_caseList.setText("1、"+caseDescription);
								JSONObject object1 = list.get(1);
								caseTime = Util.ts2Date2(object1.optString("t"));
								caseDescription = object1.optString("cd");
								tv_caseList2.setText("2、"+caseDescription);
								tv_caseList.setVisibility(View.VISIBLE);
								tv_caseList2.setVisibility(View.VISIBLE);
								tv_caseList3.setVisibility(View.GONE);
							}else{
								JSONObject object = list.get(0);
								caseTime = Util.ts2Date2(object.optString("t"));
								caseDescription = object.optString("cd");
								tv_caseList.setText("1、"+caseDescription);
								JSONObject object1 = list.get(1);
								caseTime = Util.ts2Date2(object1.optString("t"));
								caseDescription = object1.optString("cd");
								tv_caseList2.setText("2、"+caseDescription);
								JSONObject object2 = list.get(2);
								caseDescription = object2.optString("cd");
								tv_caseList3.setText("3、"+caseDescription);
								tv_caseList.setVisibility(View.VISIBLE);
								tv_caseList2.setVisibility(View.VISIBLE);
								tv_caseList3.setVisibility(View.VISIBLE);
							}
						}else{
							// No 'cs' key or an empty array shows the empty-state label instead.
							tv_NoCase.setVisibility(View.VISIBLE);
							ll_case.setVisibility(View.GONE);
						}
						
						//发表物
						
						if(response.has("pp")&& response.optJSONArray("pp").length()!=0){
							// Publications follow the same copy, sort and row-count rules as
							// cases, with 'pd' as each row's text.
							tv_NoPublish.setVisibility(View.GONE);
							ll_publish.setVisibility(View.VISIBLE);
							int length = 0;
							JSONArray jsArray = response.getJSONArray("pp");
							List<JSONObject> list = new ArrayList<JSONObject>();
							if(jsArray.length()<3){
								length = Math.min(response.optJSONArray("pp").length(), 3);
							}else{
								length = Math.max(response.optJSONArray("pp").length(), 3);
							}
							for(int i = 0;i<length;i++){
								list.add(jsArray.getJSONObject(i));
							}
							Collections.sort(list, new Comparator<JSONObject>(){
								@Override
								public int compare(JSONObject lhs,
										JSONObject rhs) {
									int ret = 0;
									try {
										long tsLeft = lhs.getLong("t");
										long tsRight = rhs.getLong("t");
										ret = tsLeft>tsRight?-1:1;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return ret;
								}});
							if(jsArray.length()==1){
								JSONObject jo = list.get(0);
								tvPostenTime.setText("1、"+jo.optString("pd"));
								tvPostenTime.setVisibility(View.VISIBLE);
								tvPostenDescription.setVisibility(View.GONE);
								tvPostenJournal.setVisibility(View.GONE);
							}else if(jsArray.length()==2){
								JSONObject jo = list.get(0);
								tvPostenTime.setText("1、"+jo.optString("pd"));
								JSONObject jo1 = list.get(1);
								tvPostenDescription.setText("2、"+jo1.optString("pd"));
								tvPostenTime.setVisibility(View.VISIBLE);
								tvPostenDescription.setVisibility(View.VISIBLE);
								tvPostenJournal.setVisibility(View.GONE);
							}else{
								ll_publish.setVisibility(View.VISIBLE);
								JSONObject jo = list.get(0);
								tvPostenTime.setText("1、"+jo.optString("pd"));
								JSONObject jo1 = list.get(1);
								tvPostenDescription.setText("2、"+jo1.optString("pd"));
								JSONObject jo2 = list.get(2);
								tvPostenJournal.setText("3、"+jo2.optString("pd"));
								tvPostenTime.setVisibility(View.VISIBLE);
								tvPostenDescription.setVisibility(View.VISIBLE);
								tvPostenJournal.setVisibility(View.VISIBLE);
								
							}
						}else{
							tv_NoPublish.setVisibility(View.VISIBLE);
							ll_publish.setVisibility(View.GONE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					// Failures show a toast built from the HTTP status code; views keep the
					// placeholders set before the request.
					ToastUtils
							.makeText(
									IntroductionActivity.this.getApplicationContext(),
									Utility.getErrorCodeDescription(statusCode), 1);
				}
			}, true);
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, leaving the placeholders in place.
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {
		// Nothing opens while offline; the user only gets a toast.
		if(!Tools.isConnection(this.getApplicationContext())){
			ToastUtils.makeText(this.getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
		}else{
		Intent intent = new Intent();
		// Each row opens its own detail screen with the same three extras, so that screen can show
		// the same expert, avatar and badge.
		switch (view.getId()) {
		case R.id.Intro_rl_about:
			intent.setClass(this.getApplicationContext(),
					GAAIntroduceActivity.class);
			intent.putExtra("ei", eid);
			intent.putExtra("head_path", mHeadPath);
			intent.putExtra("is_certified", mIsCertified);
			startActivity(intent);
			break;
		case R.id.intro_rl_case:
			intent.setClass(this.getApplicationContext(), CaseActivity.class);
			intent.putExtra("ei", eid);
			intent.putExtra("head_path", mHeadPath);
			intent.putExtra("is_certified", mIsCertified);
			startActivity(intent);
			break;
		case R.id.intro_rl_publisher:
			intent.setClass(this.getApplicationContext(), PostenActivity.class);
			intent.putExtra("ei", eid);
			intent.putExtra("head_path", mHeadPath);
			intent.putExtra("is_certified", mIsCertified);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	}
	private void goWebLoginActivity(String QRString) {
		// Opens web login with the scanned string, type 4 and the current uid as text; requires a
		// logged-in user.
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 4);
		String uid = Integer.toString(AppContext.getCurrentUser().getUid());
		intent.putExtra("value", uid);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}
	private void finishScan(final String QRString) {
		// Posts the scanned string as 'si' to the scan-finish endpoint; only a success moves on to
		// web login, a failure shows the server's message, and an exception while building the
		// request is only logged.
		try {
			String url = Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params = new RequestParams();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}
				
				@Override
				public void onFailure(int statusCode, String content) {
					ToastUtils.makeText(IntroductionActivity.this, content,
							Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and super is called only in that case too.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case EXP:
				if(!Tools.isConnection(this.getApplicationContext())){
					ToastUtils.makeText(this.getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				}else{
				// The capture activity's text comes back in the 'result' extra.
				finishScan(data.getStringExtra("result"));
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void registerRefreshNewInfoReceiver() {
		try {
			// Registers only while the chat library reports a login; if chat logs in later, this
			// screen gets no broadcasts until it is recreated.
			if (GStoneChatLib.getIsLogined()) {
				receiver = new RefreshNewInfoBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				// Priority 10 sets this receiver's place among receivers of the same action when
				// the broadcast is ordered.
				intentFilter.setPriority(10);
				registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void unregisterRefreshNewInfoReceiver() {
		try {
			// Clearing the field makes repeat calls no-ops; unregister errors are ignored.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Runs on every new-message broadcast; refreshInfo decides whether a refetch is needed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}
	// Reloads the data when the admin conversation's last message carries notice type 11
	private void refreshInfo() {
		// Only the 'admin' conversation is checked; a missing conversation or last message, or any
		// exception reading the attribute, skips the refetch, and an absent 'nt' reads as 0.
		EMConversation c = EMChatManager.getInstance().getConversation(
				"admin");
		if (c != null) {
			try {
				if (c.getLastMessage() != null
						&& c.getLastMessage().getIntAttribute(
								"nt", 0) == 11) {
					// Offline, the refetch is dropped rather than retried, so the screen stays
					// stale until the next resume.
					if(!Tools.isConnection(this.getApplicationContext())){
						ToastUtils.makeText(this.getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
					}else{
					getLawyerUserData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with registration in onCreate, so no broadcast reaches this
		// activity after it is destroyed.
		unregisterRefreshNewInfoReceiver();
	}
}
