/*
 * Shows an expert's profile (avatar, name, grade, company and description) loaded from the
 * ExpertInfo endpoint for the id eid. When eid is the current user's own uid, an action bar button
 * switches between a read-only TextView and an EditText; saving posts the text to ModifyInfo.
 * While the chat library is logged in, a broadcast receiver listens for new chat messages and
 * reloads the profile when the admin conversation's last message has an nt attribute of 11. The
 * receiver is unregistered in onDestroy.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.hx.GStoneChatLib;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class GAAIntroduceActivity extends Activity{

	private TextView tv_LawyerName;
	private TextView tv_LawyerGrade;
	private TextView tv_CompanyName;
	private TextView tv_description;
	private EditText et_description;
	private SimpleDraweeView avatar;

	/**
	 * Set only in initActionBar; stays false when there is no current user.
	 */
	private boolean editable;
	private int eid;

	private String mHeadPath;
	/**
	 * Tracks which of the two description views is showing; each tap on the right action bar
	 * button flips it.
	 */
	private boolean IsEdit = false;

	private boolean mIsCertified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaaintroduce);
		// initView must run first because it sets eid and the views that both the profile request
		// and initActionBar depend on.
		initView();
		getLawyerUserData();
		initActionBar();
		registerRefreshNewInfoReceiver();
	}


	private void initView() {
		// The "ei" extra picks whose profile is shown; without it the screen shows the current
		// user's own profile.
		eid = getIntent().hasExtra("ei") ? getIntent().getIntExtra("ei", 0)
				: AppContext.getCurrentUser().getUid();
		mHeadPath = getIntent().getStringExtra("head_path");
		mIsCertified = getIntent().getBooleanExtra("is_certified", false);

		tv_description = (TextView) findViewById(R.id.tv_gaaintroduce_description);  
		tv_description.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_description = (EditText) findViewById(R.id.et_gaaintroduce_description);  
		// The editor's input goes through MyInputFilter, created with 400 and this activity.
		et_description.setFilters(new InputFilter[]{new MyInputFilter(400, this)});

		avatar = (SimpleDraweeView)	this.findViewById(R.id.intro_civ_imageview);
		tv_LawyerName = (TextView) this.findViewById(R.id.intro_name_tv);
		tv_LawyerGrade = (TextView) this.findViewById(R.id.intro_grade_tv);
		tv_CompanyName = (TextView) this.findViewById(R.id.intro_company_tv);

		avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
		// The certification view is only ever made visible; it is never hidden again here.
		if (mIsCertified) {
			findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the description under key "d"; on success the read-only view copies the editor's
	 * current text, and on failure the server message is shown in a toast.
	 */
	private void uploadDescription(String d) {
		String requestUrl = "https://api.consult.example/exp/ModifyInfo.do?v=2.2.2";

		GStoneHttpClient httpClient = new GStoneHttpClient();
		httpClient.setEnableAuthorization(true);
		RequestParams requestParams = new RequestParams();
		requestParams.put("d", d);

		try {
			httpClient.post(this, requestUrl, requestParams, new IJSONCallback(){

				@Override
				public void onSuccess(JSONObject response) {
					tv_description.setText(et_description.getText().toString());
					ToastUtils.makeText(GAAIntroduceActivity.this, "提交成功!", Toast.LENGTH_LONG);
				}

				@Override
				public void onFailure(int errorCode, String message) {
					ToastUtils.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
				}

			}, false);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}

	/***
	 * 设置LawyerInfo
	 */
	private void getLawyerUserData(){
		// The editor always gets "ed", even when empty. The read-only view shows a centred
		// placeholder when "ed" is empty, otherwise the text aligned to the top; optString returns
		// "" for a missing key.
		String url = "https://api.consult.example/exp/ExpertInfo.do?v=2.2.2&ei=" + eid;
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback(){

				@Override
				public void onSuccess(JSONObject response) {
					tv_LawyerName.setText(response.optString("n", ""));
					tv_LawyerGrade.setText(response.optString("g"));
					tv_CompanyName.setText(response.optString("cn", ""));        		
					et_description.setText(response.optString("ed"));
					if (response.optString("ed") == null ||response.optString("ed").equals("")) {
						tv_description.setText("暂无简介");
						tv_description.setGravity(Gravity.CENTER);
					} else {
						tv_description.setText(response.optString("ed"));
						tv_description.setGravity(Gravity.TOP);
					}
				}

				@Override
				public void onFailure(int errorCode, String message) {
					ToastUtils.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {

		AppUser currentUser = AppContext.getCurrentUser();
		if (currentUser != null) {
			// Editing is offered only for the user's own profile, for example a current uid of 42
			// with eid 42.
			if (currentUser.getUid() == eid) {
				editable = true;
			} else {
				editable = false;
			}
		}

		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarView = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams
					(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarView, lp);

			actionBarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			((TextView)actionBarView.findViewById(R.id.actionbar_custom_tv)).setText("简介");

			// The right button is hidden for other users' profiles, so the click handler below
			// runs only when editable is true.
			final TextView rightTv = (TextView)actionBarView.findViewById(R.id.actionbar_custom_right_tv);
			if (editable) {
				rightTv.setVisibility(View.VISIBLE);
			} else {
				rightTv.setVisibility(View.GONE);
			}
			rightTv.setText("编辑");
			rightTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					// The text is read before the mode flips, so when saving, the value uploaded
					// is what the editor held at the moment of the tap.
					String description = et_description.getText().toString();
					IsEdit = !IsEdit;
					if (IsEdit) {
						rightTv.setText("保存");
						et_description.setVisibility(View.VISIBLE);
						et_description.setFocusable(true);
						et_description.setSelection(description.length());
						et_description.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Toggles the soft keyboard open for the focused editor; the save branch
						// hides it by the clicked view's window token.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						tv_description.setVisibility(View.GONE);
						IsEdit = true;
					} else {
						rightTv.setText("编辑");
						et_description.setVisibility(View.GONE);
						tv_description.setVisibility(View.VISIBLE);
						IsEdit = false;
						// An empty editor shows the centred placeholder right away. A non-empty
						// one only changes alignment here, and the visible text is updated when
						// the upload succeeds.
						if (et_description.getText().toString() == null || et_description.getText().toString().equals("")) {
							tv_description.setText("暂无简介");
							tv_description.setGravity(Gravity.CENTER);
						} else {
							tv_description.setGravity(Gravity.TOP);
						}

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


						String result = description;
						if (result == null || result.equals("")) {
							result = "";
						}
						// An empty description is still uploaded, as an empty string, so the
						// server-side text can be cleared.
						uploadDescription(result);

					}
				}
			});
		}
	}  


	private void registerRefreshNewInfoReceiver() {
		try {
			// Registration depends on the chat login state at creation time; if not logged in,
			// receiver stays null and no refreshes happen.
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
	/**
	 * Non-null exactly while a receiver is registered; unregisterRefreshNewInfoReceiver uses this
	 * to avoid unregistering twice.
	 */
	private RefreshNewInfoBroadcastReceiver receiver;

	// reloads the expert info when a new chat message arrives
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshInfo();
		}
	}

	/**
	 * Exceptions are swallowed so that teardown in onDestroy always completes.
	 */
	private void unregisterRefreshNewInfoReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reloads the profile only when the admin conversation has messages and its last message
	 * carries nt equal to 11, with 0 as the default when nt is absent; any other message is
	 * ignored.
	 */
	private void refreshInfo() {
		EMConversation conv = EMChatManager.getInstance().getConversation("admin");
		if (conv != null) {
			try {
				if (conv.getMsgCount() != 0) {
					if (conv.getLastMessage().getIntAttribute("nt", 0) == 11) {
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

}
