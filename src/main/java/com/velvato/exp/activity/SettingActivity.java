/*
 * Settings screen that shows two server-backed switches, the bound phone number and the
 * gesture-lock state, and sends taps on its rows to other screens. onCreate builds the action bar
 * and views, seeds the switches from local settings, then fetches the server values and overwrites
 * the switches with them. Each switch change posts both flags together, taking the other switch's
 * current state, so the server receives the full pair every time. onResume refreshes the phone
 * label and the gesture-lock label and icon, and the click handler reads the gesture flag that
 * onResume sets.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.GActivity;
import com.velvato.common.config.AppConfig;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UMShare;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.Utility;
import com.velvato.common.widget.SwitchButton;
import com.velvato.gstonechat.util.PreferenceUtils;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class SettingActivity extends GActivity implements View.OnClickListener{

	private SwitchButton freeQuestionSwitch;
	private SwitchButton bSwitch;
	TextView btnSetGesturePassword;
	/**
	 * Static, so it is shared by every instance of this screen; onResume sets it from the stored
	 * gesture password before any tap on the gesture row can read it.
	 */
	private static boolean isSettedGestureLock=false;
	private  ImageView ivGestureLock;
	/**
	 * "1" means free questions are accepted; initView fills it from the local setting and treats a
	 * missing or empty value as "1".
	 */
	private String mQuestionSwitch = "0";
	//是否接收自由提问
	int accept_free_question;
	//是否通知自由提问
	int free_question_remind;
	private TextView tvBindingPhone;
	private TextView tvBindingRender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		// The layout must be set before initView looks up views, and getQuestionSetting runs last
		// because its callback writes to the switches that initView found.
		setContentView(R.layout.activity_setting);
		initActionBar();
		initView();
		getQuestionSetting();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();

		// Without an action bar the method returns early, so no back button or title is set.
		if (actionBar == null) {
			return;
		}
		// Disable the default and enable the custom
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Set the custom ActionBar view
		final View customActionBarView = inflater.inflate(R.layout.actionbar_my_custom, null);
		
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(customActionBarView, layout);
		
		customActionBarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView mTitleView = (TextView) customActionBarView.findViewById(R.id.actionbar_custom_tv);
		mTitleView.setText("设置");
	
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		findViewById(R.id.setting_share_test).setOnClickListener(this);
		ivGestureLock=(ImageView) findViewById(R.id.setting_imageView4);
		RelativeLayout btn_fixPasssword = (RelativeLayout) findViewById(R.id.setting_fix_password);
		btn_fixPasssword.setOnClickListener(this);
		RelativeLayout btn_feedback = (RelativeLayout) findViewById(R.id.setting_feedback_btn);
		btn_feedback.setOnClickListener(this);
		RelativeLayout btn_checkUpdate = (RelativeLayout) findViewById(R.id.setting_check_update_btn);
		btn_checkUpdate.setOnClickListener(this);
		btnSetGesturePassword = (TextView) findViewById(R.id.setting_setup_gesture_password);
		btnSetGesturePassword.setOnClickListener(this);
		RelativeLayout btnUserAgreement = (RelativeLayout) findViewById(R.id.setting_user_agreement);
		btnUserAgreement.setOnClickListener(this);
		freeQuestionSwitch = (SwitchButton) findViewById(R.id.setting_switch);
		//消息提示
		bSwitch = (SwitchButton) findViewById(R.id.setting_switch2);
		// Message alerts count as on only when both the sound and the vibrate preferences are on;
		// if either is off, the switch starts off.
		if(PreferenceUtils.getInstance(this).getSettingMsgSound() && PreferenceUtils.getInstance(this).getSettingMsgVibrate()){
			bSwitch.setChecked(true);
		}else {
			bSwitch.setChecked(false);
		}
		String questionSwitch = AppConfig.getAppSettingString(this, "free_question_switch");
		// No stored value counts as accepting, so a first run shows this switch on.
		if(TextUtils.isEmpty(questionSwitch)) {
			mQuestionSwitch = "1";
		} else {
			mQuestionSwitch = questionSwitch;
		}
		if(mQuestionSwitch.equals("1")) {
			freeQuestionSwitch.setChecked(true);
		} else {
			freeQuestionSwitch.setChecked(false);
		}

		// Each toggle saves the new value locally first, then posts it together with the alert
		// switch's current state. Example: turning this on while alerts are off sends afq=1,
		// fqr=0.
		freeQuestionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				if(isChecked) {
					AppConfig.setAppSettingString(SettingActivity.this, "free_question_switch", "1");
					if(bSwitch.isChecked()){
						freeQuestionSwitch(1, 1);
					}else {
						freeQuestionSwitch(1, 0);
					}
				} else {
					AppConfig.setAppSettingString(SettingActivity.this, "free_question_switch", "0");
					if(bSwitch.isChecked()){
						freeQuestionSwitch(0, 1);
					}else {
						freeQuestionSwitch(0, 0);
					}
				}
			}
		});
		
		// The alert switch is not saved locally and the sound and vibrate preferences are not
		// written here; it only posts both flags, taking the free-question flag from the other
		// switch. Example: turning alerts off while free questions are on sends afq=1, fqr=0.
		bSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(freeQuestionSwitch.isChecked()){
						freeQuestionSwitch(1, 1);
					}else {
						freeQuestionSwitch(0, 1);
					}
				}else {
					if(freeQuestionSwitch.isChecked()){
						freeQuestionSwitch(1, 0);
					}else {
						freeQuestionSwitch(0, 0);
					}
				}
				
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		String verName = SysUtils.getAppVersionName(this);
		tvVersion.setText("V " + verName);
		findViewById(R.id.setting_binding_phone_ll).setOnClickListener(this);
		tvBindingPhone = (TextView) findViewById(R.id.setting_binding_phone_tv_cellphone);
		tvBindingRender = (TextView) findViewById(R.id.setting_binding_phone_tv_cellphone_render);
		// With no bound phone the label reads the unbound text and the number view keeps its
		// layout text; otherwise the number goes through Util.getProtectedMobile and the label
		// offers to change it.
		if(TextUtils.isEmpty(AppContext.getCurrentUser().getPn())){
			tvBindingRender.setText("未绑定");
		}else {
			tvBindingRender.setText("更换");
			tvBindingPhone.setText(Util.getProtectedMobile(AppContext.getCurrentUser().getPn()));
		}
	}
	
	/**
	 * Repeats the check at the end of initView; onResume calls it so the labels reflect a phone
	 * bound or changed in the binding screens when the user comes back.
	 */
	private void bindingPhone() {
		if(TextUtils.isEmpty(AppContext.getCurrentUser().getPn())){
			tvBindingRender.setText("未绑定");
		}else {
			tvBindingRender.setText("更换");
			tvBindingPhone.setText(Util.getProtectedMobile(AppContext.getCurrentUser().getPn()));
		}
	}
	/**
	 * 获取自由提问设置
	 */
	private void getQuestionSetting() {
		//异步加载
		String url = "https://api.example/exp/Settings.do?v=2.2.2";
		
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					Log.v("response", response.toString());
					// Missing keys default to 1, so a reply without them turns both switches on.
					accept_free_question = response.optInt("afq", 1); //是否接收自由提问
					free_question_remind = response.optInt("fqr", 1); //是否通知自由提问
					bSwitch.setChecked(1 == free_question_remind);
					if(1 == accept_free_question) {
						freeQuestionSwitch.setChecked(true);
					} else {
						freeQuestionSwitch.setChecked(false);
					}
					
					// Chat notice sound and vibrate both follow the single remind flag.
					boolean isNotice = 1 == free_question_remind;
					GStoneChatLib.getInstance().setNoticeSound(isNotice);
					GStoneChatLib.getInstance().setNoticeVibrate(isNotice);
				}
				
				@Override
				public void onFailure(int errorCode, String responseString) {
					// On failure only a toast is shown, and the switches keep the values read from
					// local settings.
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_LONG);						
				}
			});
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, leaving the switches at their local values.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 免费提问开关
	 * @param accept_free_question 是否接收自由提问
	 * @param free_question_remind 是否通知自由提问
	 */
	private void freeQuestionSwitch(int accept_free_question, final int free_question_remind) {
		// The parameter accept_free_question hides the field of the same name; this method never
		// updates either field.
		String url = "https://api.example/exp/Set.do?v=2.2.2";
		RequestParams params = new RequestParams();
        params.put("afq", accept_free_question);
        params.put("fqr", free_question_remind);
        // With the JSON streamer on, the loopj client sends the params as a JSON body instead of
        // form fields.
        params.setUseJsonStreamer(true);
        
		try {
			GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					Log.v("response", response.toString());	
					// The chat notice settings change only after the server accepts the post;
					// free_question_remind is final so this callback can read it.
					boolean isNotice = 1 == free_question_remind;
					GStoneChatLib.getInstance().setNoticeSound(isNotice);
					GStoneChatLib.getInstance().setNoticeVibrate(isNotice);					
				}
				
				@Override
				public void onFailure(int errorCode, String responseString) {
					// On failure the switch stays in its new position, and for the free-question
					// switch the local setting saved before the post keeps the new value.
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_LONG);						
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Each row id maps to one action; any other id does nothing.
		switch (view.getId()) {
		case R.id.setting_share_test:
			UMShare umShare=new UMShare(this,1);
			String imgUrl="http://test.example/img/logo_gif.gif";
			umShare.setShareContent("你是我的小呀小苹果","示例测试",null,umShare.makeUmImage(getApplicationContext(),imgUrl,"","","",40));
			umShare.share();
			break;
		case R.id.setting_binding_phone_ll:
			String phone = AppContext.getCurrentUser().getPn();
			// With no bound phone this opens first-time binding with isFirstBinding set to true;
			// otherwise it opens BindingPhoneEveActivity with no extras.
			if(TextUtils.isEmpty(phone)){
				gotoBindingPhoneActivity();
			}else {
				gotoBindingPhoneEveActivity();
			}
			break;
		case R.id.setting_fix_password:
			gotoActivity(ResetPasswordActivity.class);
			break;
		case R.id.setting_feedback_btn:
			gotoActivity(FeedbackActivity.class);
			break;
		case R.id.setting_check_update_btn:
			HttpUtility.checkUpdate(true, this, getFragmentManager());
			break;
		case R.id.setting_setup_gesture_password:
			// Reads the flag that onResume set: with no gesture password it opens the editor,
			// otherwise it opens GestureDeleteActivity with checkOrDelete set to 1.
			if (!SettingActivity.isSettedGestureLock) {
				gotoActivity(GestureEditActivity.class);
				}else {
					Intent deleteIntent = new Intent(this, GestureDeleteActivity.class);
					deleteIntent.putExtra("checkOrDelete", 1);
					startActivity(deleteIntent);
				}
			break;
		case R.id.setting_user_agreement:
			intent = new Intent(this, DeclarationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void gotoBindingPhoneEveActivity() {
		Intent intent = new Intent(this, BindingPhoneEveActivity.class);
		startActivity(intent);
	}

	private void gotoBindingPhoneActivity() {
		Intent intent = new Intent(this, BindingPhoneActivity.class);
		intent.putExtra("isFirstBinding", true);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindingPhone();
		// Runs on every return to this screen, so the row label, the icon and the static flag
		// follow a password created or deleted in the gesture screens.
		if(GesturePassword.checkIsSet(getApplicationContext())) {
			btnSetGesturePassword.setText("删除本地密码");
			ivGestureLock.setBackgroundResource(R.drawable.icon_deletelocal_pwd);
			isSettedGestureLock = true;
		}else {
			btnSetGesturePassword.setText("创建本地密码");
			ivGestureLock.setBackgroundResource(R.drawable.icon_creatlocal_pwd);
			isSettedGestureLock = false;
			}
	}
	
}
