/*
 * Shows and edits the signed-in expert's profile: on creation it fetches name, level, company,
 * certificate number, mood text and a list of qualification strings from the server and fills the
 * form. Qualifications live both in `list` and as rows in `vgQualification`, and index i in one
 * must match row i in the other. Editing a qualification or the mood text goes through child
 * activities whose results come back in onActivityResult. Save validates the fields, posts them,
 * then updates the cached user and returns the posted JSON to the caller. While the activity is
 * resumed and chat is logged in, a receiver listens for new chat messages and reloads the profile
 * when one asks for it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.SignatureActivity;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.exp.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfInfoActivity extends Activity {
	/**
	 * Request codes that tell onActivityResult which child activity is answering.
	 */
	private static final int ADD_QUALIFICATION_REQUEST = 1;
	private static final int EDIT_SIGNATUE = 2;

	private int eid;
	private EditText tvName;
	private EditText tvLevel;
	private EditText tvCompany;
	private EditText tvCertNO;
	private EditText tvMood;
	private ViewGroup vgQualification;
	private View tvAddQualification;
	/**
	 * Qualification texts in display order; this list is also sent to QualificationActivity.
	 */
	private ArrayList<String> list;
	private String signature;
	private NewMessageBroadcastReceiver receiver;
	private SelfInfoActivity mActivity = this;
	/**
	 * Kept in a field so the post callback in saveSelfInfo can hand the exact sent object to
	 * finishSaveSelfInfo.
	 */
	private JSONObject basicInfo;
	private AppUser currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info);
		currentUser=AppContext.getCurrentUser();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 初始化ActionBar
		initializeActionBar();
		// 初始化控件
		initialize();
		// 认证不可修改姓名、执业证号、所在单位
		if (currentUser != null && currentUser.isCertified()) {
			// Must run after initialize assigns the fields; level and mood stay editable for
			// certified users.
			tvName.setEnabled(false);
			tvCompany.setEnabled(false);
			tvCertNO.setEnabled(false);
		}
	}

	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone_rtext);

		final View customView = actionBar.getCustomView();

		// 设置Title
		TextView tiTitle = (TextView) customView
				.findViewById(R.id.action_title);
		tiTitle.setText(R.string.self_info);

		// 设置左边
		View atLeft = customView.findViewById(R.id.action_left);
		atLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置右边
		TextView tvRight = (TextView) customView
				.findViewById(R.id.action_right);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.save);
		// Save is refused with a toast when offline, so saveSelfInfo only runs with a connection.
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// 没有网络
				if (!Tools.isConnection(getApplicationContext())) {
					ToastUtils.makeText(getApplicationContext(),
							"当前网络不可用，请检查网络连接",
							1);
					return;
				}
				// 保存信息
				saveSelfInfo();

			}
		});
	}

	private void initialize() {
		// The uid picked here is the one loadLawyerInfo puts into the fetch URL.
		eid = AppContext.getCurrentUser().getUid();
		tvName = (EditText) findViewById(R.id.tvName);
		tvName.setFilters(new InputFilter[] { new MyInputFilter(30, this) });

		tvLevel = (EditText) findViewById(R.id.tvLevel);
		tvLevel.setFilters(new InputFilter[] { new MyInputFilter(30, this) });

		tvCompany = (EditText) findViewById(R.id.tvCompany);
		tvCompany.setFilters(new InputFilter[] { new MyInputFilter(30, this) });

		tvCertNO = (EditText) findViewById(R.id.tvCertNO);
		tvCertNO.setFilters(new InputFilter[] { new MyInputFilter(30, this,
				false) });

		tvMood = (EditText) findViewById(R.id.tvMood);		
		tvMood.setFilters(new InputFilter[] {new MyInputFilter(1000, this) });
		// Clicking the mood field opens SignatureActivity instead of editing in place; the edited
		// text returns under EDIT_SIGNATUE.
		tvMood.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				goSignatureActivity();		
			}
		});

		vgQualification = (ViewGroup) findViewById(R.id.container_qualification);
		tvAddQualification = findViewById(R.id.tvAddQualification);
		tvAddQualification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goQulificationActivity();
			}
		});
		// Created before loadLawyerInfo, whose callback fills it through loadQualification.
		list = new ArrayList<String>();
		// 加载律师基本信息
		loadLawyerInfo();
	}

	/** 加载律师基本信息 */
	private void loadLawyerInfo() {
		// Offline, no request is made and the form stays empty apart from the toast.
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
					1);
			return;
		}
		try {
			// 获取
			String url = Config.getExpertInfoUrl(eid);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// 显示基本资料
						displayBasicInfo(response);
						// A missing "ql" array goes to loadQualification(null), which only clears
						// the list.
						if (response.has("ql")) {
							loadQualification(response.getJSONArray("ql"));
						} else {
							loadQualification(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					ToastUtils.makeText(SelfInfoActivity.this, message,
							0);
				}

			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the posted JSON, not the server reply, for the new name and the "data" result extra;
	 * the "user_update_info" flag is set before the activity finishes.
	 */
	private void finishSaveSelfInfo(JSONObject info) {
		try {
			String name = info.getString("n");
			AppUser user = AppContext.getCurrentUser();
			user.setName(name);
			AppContext.saveCurrentUser(this);
			AppConfig.setAppSettingBoolean(this,
					"user_update_info", true);
			Intent data = new Intent();
			data.putExtra("data", info.toString());
			setResult(RESULT_OK, data);
			ToastUtils.makeText(this, "保存成功", Toast.LENGTH_SHORT);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the same keys (n, g, cn, ln, s) that saveSelfInfo writes; optString puts an empty
	 * string in a field whose key is missing.
	 */
	private void displayBasicInfo(JSONObject json) {
		String name = json.optString("n");
		String level = json.optString("g");
		String company = json.optString("cn");
		String certNO = json.optString("ln");
		String mood = json.optString("s");
		tvName.setText(name);
		tvLevel.setText(level);
		tvCompany.setText(company);
		tvCertNO.setText(certNO);
		tvMood.setText(mood);
	}

	/** 加载专业资质 */
	private void loadQualification(JSONArray ql) {
		// Each array entry is both appended here and passed to loadQualificationItem, which then
		// finds list.size() > i and sets the same slot again.
		list.clear();
		if (ql != null) {
			try {
				for (int i = 0; i < ql.length(); i++) {
					String item = ql.getString(i);
					list.add(item);
					loadQualificationItem(i, item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after an entry was removed from list: rebinds rows 0..n-1 to the shifted texts, then
	 * drops surplus rows.
	 */
	private void reloadQualification() {
		try {
			for (int i = 0; i < list.size(); i++) {
				String item = list.get(i);
				loadQualificationItem(i, item);
			}
			// 删除多余
			int newLength = list.size() + 1;
			// The container keeps one trailing child after the rows, so n items need n+1 children;
			// removal always takes the child just before it. Example: 3 rows plus trailing (4),
			// one deleted so n=2, then child 2 is removed, leaving 3.
			while (vgQualification.getChildCount() > newLength) {
				vgQualification.removeViewAt(vgQualification.getChildCount() - 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds text to row id, reusing an existing row or, for id -1 or past the end, inflating a new
	 * one just before the trailing child.
	 */
	private void loadQualificationItem(int id, final String item) {
		View view = null;
		// childCount-1 is the number of rows. Example: 2 rows plus trailing gives 3; id 1 reuses
		// child 1, while id -1 or 2 inflates at index 2 and id becomes 2.
		if (id > -1 && vgQualification.getChildCount() - 1 > id) {
			view = vgQualification.getChildAt(id);
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			view = inflater.inflate(R.layout.list_item_qualification,
					vgQualification, false);
			int index = vgQualification.getChildCount() - 1;
			vgQualification.addView(view, index);
			id = index;
		}

		// Keeps list aligned with rows: replace when the slot exists, else append, so a new row's
		// index equals the new last index.
		if (list.size() > id) {
			list.set(id, item);
		} else {
			list.add(item);
		}

		// Copied after id may have been reassigned, so both click listeners and the 1-based title
		// use the row's final index.
		final int qualificationId = id;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goQulificationActivity(qualificationId);
			}
		});

		// 设置Title
		TextView tvTitle = (TextView) view.findViewById(R.id.item_title);
		TextView tvQualification = (TextView) view.findViewById(R.id.item_name);
		tvTitle
				.setText(getString(R.string.qualification_format, qualificationId + 1));
		tvQualification.setText(item);
		tvQualification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goQulificationActivity(qualificationId);
			}
		});
	}

	void goActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private void goSignatureActivity() {
		Intent intent = new Intent(this, SignatureActivity.class);
		// The current field text is sent so SignatureActivity starts from it.
		signature=tvMood.getText().toString();
        intent.putExtra("signature", signature);
		startActivityForResult(intent, EDIT_SIGNATUE);
	}

	private void goQulificationActivity() {
		goQulificationActivity(-1);
	}

	// 填写专业资格信息
	private void goQulificationActivity(int id) {
		Intent intent = new Intent(this, QualificationActivity.class);
		// An id of -1 asks for a new entry; otherwise it is the index of the row being edited.
		intent.putExtra("id", id);
		intent.putStringArrayListExtra("list", list);
		startActivityForResult(intent, ADD_QUALIFICATION_REQUEST);
	}

	boolean checkInputIsOk(String name) {
		boolean rel = false;
		if (name.equals("")) {
			ToastUtils.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT);
		} else {
			rel = true;
		}
		return rel;
	}

	boolean checkInputIsOk() {
		boolean rel = false;
		String name = tvName.getText().toString();
		String level = tvLevel.getText().toString();
		String company = tvCompany.getText().toString();
		String certNO = tvCertNO.getText().toString();
		// Checks run in order name, level, company, certificate number; the first failure shows
		// its toast and returns false.
		if (Tools.isEmpty(name)) {
			ToastUtils.makeText(this, "姓名不能为空");
		} else if (!Util.checkRegisterInput(name)) {
			ToastUtils.makeText(this, "姓名只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",
					0);
		} else if (Tools.isEmpty(level)) {
			ToastUtils.makeText(this, "职级不能为空");
		} else if (!Util.checkRegisterInput(level)) {
			ToastUtils.makeText(this, "职级只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",
					0);
		}else if (Tools.isEmpty(company)) {
			ToastUtils.makeText(this, "所在单位不能为空");
		} else if (!Util.checkRegisterInput(company)) {
			ToastUtils.makeText(this, "所在单位只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",
					0);
		} else if (Tools.isEmpty(certNO)) {
			ToastUtils.makeText(this, "执业证号不能为空");
		}else{
			// The length rule only applies when the current user's authStatus is 1: then a
			// 15-character number fails, while 14 or 17 passes; for other statuses any non-empty
			// number passes.
			if (certNO.length()>0&&!(certNO.length() == 14
					|| certNO.length() == 17)&&currentUser!=null&&currentUser.authStatus==1) {
				ToastUtils.makeText(this, "执业证号不规范");
			}else{rel=true;}
		}
		return rel;
	}

	private void saveSelfInfo() {
		try {
			// 判断输入是否符合规定
			if (checkInputIsOk()) {
				String name = tvName.getText().toString();
				String level = tvLevel.getText().toString();
				String company = tvCompany.getText().toString();
				String certNO = tvCertNO.getText().toString();
				String mood = tvMood.getText().toString();

				// Built fresh on each save from the current field texts, under the keys
				// displayBasicInfo reads.
				basicInfo = new JSONObject();
				basicInfo.put("n", name);
				basicInfo.put("g", level);
				basicInfo.put("cn", company);
				basicInfo.put("ln", certNO);
				basicInfo.put("s", mood);
				String url = Config.getEditExpertInfoUrl();
				GStoneHttpClient client = GStoneHttpClient.create(true);
				client.post(this, url, basicInfo, new IJSONCallback() {

					// The response body is not read; success alone triggers finishSaveSelfInfo.
					@Override
					public void onSuccess(JSONObject response) {
						// 保存当前用户到本地
						finishSaveSelfInfo(basicInfo);
					}

					@Override
					public void onFailure(int statusCode, String message) {
					}
				}, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and super is called only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			try{
				switch (requestCode) {
				case ADD_QUALIFICATION_REQUEST: 
					int id = data.getIntExtra("id", -1);
					String text = data.getStringExtra("text");
					// A null text means the entry was deleted: it is removed from list and the
					// rows are rebound; otherwise row id is updated or, for -1, appended.
					if (text == null) {
						list.remove(id);
						reloadQualification();
					} else {
						loadQualificationItem(id, text);
					}
					break;
				case EDIT_SIGNATUE:
					String signature=data.getStringExtra("signature");
					tvMood.setText(signature);
					break;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}	
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onPause() {
		unregisterRefreshNewInfoReceiver();
		super.onPause();
	}

	private void registerRefreshNewInfoReceiver() {
		try {
			// 避免重复注册
			unregisterRefreshNewInfoReceiver();
			// The receiver is created only while chat is logged in; any earlier one is
			// unregistered first, so onResume never registers twice.
			if (GStoneChatLib.getIsLogined()) {
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				// Priority 10 places this receiver ahead of lower-priority ones, which matters
				// because onReceive aborts the broadcast.
				intentFilter.setPriority(10);
				registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterRefreshNewInfoReceiver() {
		try {
			// receiver is cleared after unregistering, so calls from both onPause and onDestroy
			// unregister at most once.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	private void refreshInfo(EMMessage message) {
		int type = message.getIntAttribute("nt", 0);
		// Only a message whose int attribute "nt" equals 11 reloads the profile; a missing
		// attribute reads as 0 and does nothing.
		if (type == 11) {
			loadLawyerInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		unregisterRefreshNewInfoReceiver();
	}

	private class NewMessageBroadcastReceiver extends
			android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For an ordered broadcast this stops receivers of lower priority from getting the
			// message while this screen is resumed.
			abortBroadcast();
			// 消息id
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance()
					.getMessage(msgid);
			// A message id with no stored message is skipped; otherwise it goes to MessageUtil
			// first and then may trigger a reload.
			if (message != null) {
				// 消息处理
				MessageUtil.handlerNewMessage(mActivity, message);
				// 刷新信息
				refreshInfo(message);
			}
		}
	}
}
