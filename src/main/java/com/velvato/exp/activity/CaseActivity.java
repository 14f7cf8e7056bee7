/*
 * Shows an expert's profile header and list of representative cases, loaded from the server by
 * expert id, and lets the owner add, edit or delete cases. The id comes from the "ei" extra, and
 * editing is allowed only when it matches the logged-in user. getLawyerUserData runs on every
 * resume, sorts cases newest first and refills three index-aligned lists, which the adapter and
 * the AddCaseActivity extras share. A long press stores the row in pt and opens a popup whose
 * delete button calls save, which posts the remaining cases and then reloads. While the chat
 * client is logged in at creation, a receiver reloads the profile when the "admin" conversation's
 * last message has attribute nt equal to 11.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.velvato.exp.R;
import com.velvato.exp.adapter.CaseAdapter;
import com.velvato.exp.data.CaseData;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.DeletePop;
import com.velvato.exp.widget.TipsDialog;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseActivity extends Activity {
	private SimpleDraweeView avatar; 
	private TextView tv_LawyerName;
	private TextView tv_LawyerGrade;
	private TextView tv_CompanyName;
	private ListView lv_caseList;
	private TextView add_case;

	private CaseAdapter adapter;
	/**
	 * Expert id sent as the "ei" query parameter; it is 0 when there is neither an extra nor a
	 * logged-in user.
	 */
	private int eid;
	private RefreshNewInfoBroadcastReceiver receiver;
	private String mHeadPath;
	/**
	 * True only when the current user's uid equals eid; it stays false with no user, which hides
	 * the add action and turns item clicks and long presses into no-ops.
	 */
	private boolean editable;

	/**
	 * ctimeList, cdescriptionList and caseList are kept index-aligned by getLawyerUserData, so
	 * ListView row i matches ctimeList.get(i) and cdescriptionList.get(i) in the extras sent to
	 * AddCaseActivity.
	 */
	private ArrayList<String> ctimeList = new ArrayList<String>();
	private ArrayList<String> cdescriptionList = new ArrayList<String>();
	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place rather than
	 * replaced, and notifyDataSetChanged then sees the new contents.
	 */
	private ArrayList<CaseData> caseList = new ArrayList<CaseData>();

	private DeletePop menuWindow;
	/**
	 * Row index of the last long press; save leaves out the entry at this index.
	 */
	private int pt;
	private TipsDialog tip_dialog;
	private TextView tv_case_tips;
	// 是否已经实名认证
	private boolean mIsCertified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case);
		initView();
		initActionBar();
		setListener();
		// Registered here and unregistered only in onDestroy, so refresh broadcasts are handled
		// even while the activity is paused.
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only on creation, makes the list show changes made in
		// AddCaseActivity once the user returns.
		if (!(Tools.isConnection(getApplicationContext()))) {
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
		} else {
			getLawyerUserData(false);
		}
	}


	private void initView() {
		AppUser user = AppContext.getCurrentUser();
		// Without an "ei" extra the current user's own uid is used; for example, user 42 opening
		// the page without an extra gets eid 42 and editable true.
		eid = getIntent().getIntExtra("ei", user != null ? user.getUid() : 0);
		mHeadPath = getIntent().getStringExtra("head_path");
		mIsCertified = getIntent().getBooleanExtra("is_certified", false);
		if (user != null) {
			editable = user.getUid() == eid;
		}
		avatar = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
		tv_LawyerName = (TextView) findViewById(R.id.intro_name_tv);
		tv_LawyerGrade = (TextView) findViewById(R.id.intro_grade_tv);
		tv_CompanyName = (TextView) findViewById(R.id.intro_company_tv);
		add_case = (TextView) findViewById(R.id.add_case);
		tv_case_tips = (TextView) findViewById(R.id.tv_case_tips);
		// Only the wording is chosen here; whether the tip or the list is visible is decided in
		// getLawyerUserData by whether the "cs" array is empty.
		if (editable) {
			tv_case_tips.setText("您还未上传代表性案例");
		} else {
			tv_case_tips.setText("该专家还未上传代表性案例");
		}
		lv_caseList = (ListView) findViewById(R.id.lv_caseList);
		// The avatar comes only from the intent's head path; the server response does not update
		// it.
		avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
		if (mIsCertified) {
			findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
		}
		adapter = new CaseAdapter(getApplicationContext(), caseList);
		lv_caseList.setAdapter(adapter);
	}

	private void setListener() {

		lv_caseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Sends the full lists plus the tapped index, not a single case, so the edit
				// screen receives every case in the same order.
				if (editable) {
					Intent it = new Intent(getApplicationContext(), AddCaseActivity.class);
					it.putExtra("what", "edit");
					it.putExtra("position", position);// 传到添加代表性案例界面使用
					it.putStringArrayListExtra("CT", ctimeList);
					it.putStringArrayListExtra("CD", cdescriptionList);
					startActivity(it);
				}
			}
		});
		lv_caseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Returning true consumes the long press for the owner; returning false for others
				// leaves the event unconsumed.
				if (editable) {
					pt = position;// 获取当前点击的位置
					// A new popup is built on each long press; itemsOnClick dismisses it before
					// acting, so menuWindow must be assigned before any of its buttons can be
					// tapped.
					menuWindow = new DeletePop(CaseActivity.this, itemsOnClick);
					menuWindow.tv_delete.setVisibility(View.GONE);
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					return true;
				} else {
					return false;// 继续下面的点击事件 onItemClick
				}
			}
		});
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_delete:
				// Only btn_delete acts, and only with a network connection; any other popup button
				// just closes the popup.
				if (Tools.isConnection(getApplicationContext())) {
					save();
				} else {
					ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * OK runs the same delete as the popup and then closes the dialog, with no network check
	 * first.
	 */
	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_ok:
				save();
				tip_dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Must run after initView, because the visibility of the add action depends on editable.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflatert = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflatert.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView tv = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			tv.setText("代表性案例");
			TextView add = (TextView) findViewById(R.id.actionbar_custom_right_tv);
			if (editable) {
				add.setVisibility(View.VISIBLE);
			} else {
				add.setVisibility(View.GONE);
			}

			add.setText("添加");
			// Opens AddCaseActivity in "add" mode with the current lists and no position.
			add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), AddCaseActivity.class);
					intent.putExtra("what", "add");
					intent.putStringArrayListExtra("CT", ctimeList);
					intent.putStringArrayListExtra("CD", cdescriptionList);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Deletes the case at pt by sending the server the whole remaining case list, not just an id.
	 * The entry is left out of a copy of caseList before the request is built, so the posted array
	 * leaves it out. On success the list is reloaded from the server, which also refills ctimeList
	 * and cdescriptionList.
	 */
	private void save() {
		String url = "https://api.example/exp/ModifyInfo.do?v=2.2.2";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		try {
			JSONArray array = new JSONArray();
			// Example: with three cases and pt 1, the posted array holds the entries at indexes 0
			// and 2.
			ArrayList<CaseData> remaining = new ArrayList<CaseData>(caseList);
			remaining.remove(pt);
			for (int i = 0; i < remaining.size(); i++) {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("t", remaining.get(i).getTime());
				jsonobject.put("cd", remaining.get(i).getDescription());
				array.put(jsonobject);
			}
			// Each entry uses the keys "t" and "cd", the same keys getLawyerUserData reads, under
			// the parameter "cs".
			params.put("cs", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_LONG);
					// Reloading without a loading indicator refreshes the list and the aligned
					// lists from the server's copy.
					getLawyerUserData(false);
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(
							getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							1);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a loading indicator; refreshInfo uses this form, while resume and delete use the
	 * silent one.
	 */
	private void getLawyerUserData() {
		getLawyerUserData(true);
	}

	private void getLawyerUserData(boolean showLoading) {
		String url = "https://api.example/exp/ExpertInfo.do?v=2.2.2&ei=" + eid;
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);

		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						Log.v("response", response.toString());
						tv_LawyerName.setText(response.optString("n", ""));
						tv_LawyerGrade.setText(response.optString("g"));
						tv_CompanyName.setText(response.optString("cn", ""));
						// When the response has no "cs" key, the lists, the adapter and the
						// visibility of the list and tip keep their previous state.
						if (response.has("cs")) {
							JSONArray jsonArray_case = response
									.optJSONArray("cs");
							System.out.println("jsonArray_case="
									+ jsonArray_case);
							if (jsonArray_case.length() > 0) {
								lv_caseList.setVisibility(View.VISIBLE);
								tv_case_tips.setVisibility(View.GONE);
							} else {
								lv_caseList.setVisibility(View.GONE);
								tv_case_tips.setVisibility(View.VISIBLE);
							}
							ArrayList<JSONObject> csList = new ArrayList<JSONObject>();
							// len equals the array's length; copying each object into an ArrayList
							// lets Collections.sort reorder them.
							int len = Math.max(
									response.optJSONArray("cs").length(),
									jsonArray_case.length());

							for (int i = 0; i < len; i++) {
								csList.add(jsonArray_case.getJSONObject(i));
							}
							// 按时间倒序排列
							Collections.sort(csList, new Comparator<JSONObject>() {

								@Override
								public int compare(JSONObject lhs,
										JSONObject rhs) {
									int flag = 0;
									try {
										long tsLeft = lhs.getLong("t");
										long tsRight = rhs.getLong("t");
										flag = (tsLeft > tsRight) ? -1 : 1;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return flag;
								}
							});
							// All three lists are cleared together so they stay aligned during the
							// refill.
							caseList.clear();
							ctimeList.clear();
							cdescriptionList.clear();
							for (int i = 0; i < csList.size(); i++) {
								CaseData ad = new CaseData();
								JSONObject obj = csList.get(i);
								// getString throws when "t" or "cd" is missing; the catch below
								// then leaves the lists partly filled and the adapter is not
								// notified.
								ctimeList.add(obj.getString("t"));
								cdescriptionList.add(obj.getString("cd"));
								ad.setTime((obj.getString("t")));
								ad.setDescription(obj.getString("cd"));
								caseList.add(ad);
							}
							// The adapter is notified only after all three lists are refilled.
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(
							getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							1);
				}
			}, showLoading);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void registerRefreshNewInfoReceiver() {
		try {
			// The login state is checked once, at creation; if the chat client logs in later, no
			// receiver is registered for this screen.
			if (GStoneChatLib.getIsLogined()) {
				receiver = new RefreshNewInfoBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
				intentFilter.setPriority(11);
				registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterRefreshNewInfoReceiver() {
		try {
			// The null check lets onDestroy run when no receiver was ever registered; clearing the
			// field stops a second unregister, and exceptions are ignored.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	private void refreshInfo() {
		// Only the "admin" conversation is checked, and only its last message; an absent "nt"
		// attribute reads as 0 and causes no reload.
		EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
		if (conversation != null) {
			try {
				if (conversation.getMsgCount() != 0 && conversation.getLastMessage().getIntAttribute("nt", 0) == 11) {
					// 用户信息更新
					if (!(Tools.isConnection(getApplicationContext()))) {
						ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
					} else {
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
		unregisterRefreshNewInfoReceiver();
	}

	/**
	 * Each new-message broadcast delegates to refreshInfo, which decides whether to reload.
	 */
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}
}
