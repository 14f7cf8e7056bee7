/*
 * Lets a user reset a forgotten password by phone number, verification code and a new password
 * typed twice. The user first asks for a code by SMS or by voice call; each request starts a
 * 61-second countdown that locks the request buttons. A content observer on the SMS store is
 * registered in onCreate and removed in onDestroy, and it is handed the code field. On confirm,
 * onClick runs the network check, then checkInput, then sendData. sendData posts the encrypted
 * password and, on success, stores the plain password through GesturePassword and closes the
 * screen.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.exp.R;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity implements View.OnClickListener {

	private EditTextWithDelete editTextPhoneNum;
	/**
	 * Observer registered on the SMS provider in onCreate and unregistered in onDestroy; it holds
	 * a reference to the verification code field.
	 */
	private SmsContentObserver smsContent;
	private EditTextWithDelete editTextNewPwd;
	private EditTextWithDelete reEditTextNewPwd;
	private EditText editTextVerifyCode;
	private Button verfycodeBtn;
	private Button retBtn;

	/**
	 * Countdown for the SMS code button. It is built once in onCreate and restarted on each SMS
	 * request.
	 */
	private TimeCount count;

	/**
	 * The four input fields are refreshed by getInputData before each validation and again before
	 * sending.
	 */
	private String phoneNum;
	private String newPwd = null;
	private String reNewPwd = null;
	private String verifyCode = null;
	private TextView tvCallingCode;

	private TextView tvVoiceVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);

		editTextPhoneNum = (EditTextWithDelete) findViewById(R.id.retrievePwd_phoneNum);
		// The recent account is read three times. The null check guards the length call, which
		// puts the caret after the restored number.
		editTextPhoneNum.setText(AppContext.getRecentAccount(this));
		if (AppContext.getRecentAccount(this) != null) {
			editTextPhoneNum.setSelection(AppContext.getRecentAccount(this).length());
		}
		editTextNewPwd = (EditTextWithDelete) findViewById(R.id.retrievePwd_newPwd);
		reEditTextNewPwd = (EditTextWithDelete) findViewById(R.id.retrievePwd_newPwd_rePutIn);
		editTextVerifyCode = (EditText) findViewById(R.id.retrievePwd_verifyCode_editText);
		verfycodeBtn = (Button) findViewById(R.id.retrievePwd_getVerfycode_btn);
		retBtn = (Button) findViewById(R.id.retrievePwd_button);

		tvCallingCode = (TextView) findViewById(R.id.retrieve_pwd_region_code);
		tvVoiceVerify = (TextView) findViewById(R.id.retrieve_pwd_voice_verify);

		// The field is declared near the end of the class but assigned here, so it is set before
		// either timer can tick.
		btnVocieVerifyCode = (Button) findViewById(R.id.lv_yuyin);
		btnVocieVerifyCode.setOnClickListener(this);
		
		tvCallingCode.setOnClickListener(this);
		tvVoiceVerify.setOnClickListener(this);
		verfycodeBtn.setOnClickListener(this);
		retBtn.setOnClickListener(this);
		// 61000 ms total with a 1000 ms interval gives about 61 one-second ticks before onFinish
		// restores the buttons.
		count = new TimeCount(61000, 1000);

		// 初始化ActionBar
		initActionBar();
		// 动态注册短信内容观察者，当收到短信时更新验证码
		smsContent = new SmsContentObserver(RetrievePasswordActivity.this,
				new Handler(), editTextVerifyCode);
		// The second argument, true, also reports changes under child URIs of the SMS provider,
		// not only the root URI.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
				true, smsContent);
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
					.setText("忘记密码");
		}
	}

	private void getInputData() {
		phoneNum = editTextPhoneNum.getText().toString().trim();
		newPwd = editTextNewPwd.getText().toString().trim();
		reNewPwd = reEditTextNewPwd.getText().toString().trim();
		verifyCode = editTextVerifyCode.getText().toString().trim();
	}

	/**
	 * Returns true only when airplane mode is off and a network is connected. Each failing case
	 * shows its own toast and returns false.
	 */
	private boolean checkNetWorkIsOk() {
		boolean flag = false;
		if (SysUtils.isAirplaneMode(this)) {
			Toast.makeText(this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT).show();
		} else {
			if (SysUtils.isNetworkConnected(this)) {
				// 判断网络是否可用
				flag = true;
				return flag;
			} else {
				ToastUtils.makeText(this, "网络故障，请检查您的网络");
			}
		}
		return false;
	}

	/**
	 * Locks both request buttons and the voice link while counting down, and shows the remaining
	 * seconds on the SMS button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVocieVerifyCode.setSelected(true);
			btnVocieVerifyCode.setClickable(false);
			verfycodeBtn.setClickable(false);
			tvVoiceVerify.setEnabled(false);
			// Integer division truncates. For example, 59400 ms remaining shows "重新获取 59s".
			verfycodeBtn.setText("重新获取 " + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			verfycodeBtn.setText("获取验证码");
			verfycodeBtn.setClickable(true);
			tvVoiceVerify.setEnabled(true);
			btnVocieVerifyCode.setSelected(false);
			btnVocieVerifyCode.setClickable(true);
			
		}
	}

	@Override
	public void onClick(View v) {
		// The trimmed phone number is read up front for every click, though only the two
		// code-request cases use it.
		final String phoneNumber = editTextPhoneNum.getText().toString()
				.trim();
		final String callingCode;
		switch (v.getId()) {
		case R.id.retrieve_pwd_region_code:// 选择国际区号
			Intent calingCodeIntent = new Intent(RetrievePasswordActivity.this,
					CountryCallingCodeActivity.class);
			startActivityForResult(calingCodeIntent, 0);
			break;
		case R.id.lv_yuyin:// 点击语音验证
		case R.id.retrieve_pwd_voice_verify:// 点击语音验证
			if (checkNetWorkIsOk()) {
				callingCode = tvCallingCode.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					ToastUtils.makeText(this, "请您先输入手机号", Toast.LENGTH_SHORT);
				} else {
					// A new voice timer is created on every click. It starts before the request is
					// sent, so the buttons stay locked even if the request fails.
					VoiceVerifyCodeTimer timer = new VoiceVerifyCodeTimer(61000, 1000);
					timer.start();
					// A voice request passes 1 and the chosen region code, while the SMS branch
					// below passes null for both.
					HttpUtility.getSMVerifyCode(1, callingCode, phoneNumber, this,
							false);
				}
			}
			break;
		case R.id.retrievePwd_getVerfycode_btn:// 点击获取短信验证码
			if (checkNetWorkIsOk()) {
				if (Utility.isNotBlank(phoneNumber)) {
					count.start();
					// No region code is sent with an SMS request, so the number goes out as typed.
					HttpUtility.getSMVerifyCode(null, null ,phoneNumber,
							getApplicationContext(), false);
				} else {
					ToastUtils.makeText(getApplicationContext(),
							"请您先输入手机号", Toast.LENGTH_SHORT);
				}
			}
			break;


		case R.id.retrievePwd_button:// 点击确定，完成密码找回修改
			if (checkNetWorkIsOk()) {
				if (checkInput()) {
					sendData();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer registered in onCreate keeps it from holding this activity after
		// it is destroyed.
		getContentResolver().unregisterContentObserver(smsContent);
	}

	@Override
	public void finish() {
		// 强制关闭键盘
		Tools.closeSoftKeyboard(null, RetrievePasswordActivity.this);
		// Every exit path runs through here, including the action-bar back button and a successful
		// reset, so the keyboard is always closed first.
		super.finish();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: phone, code, both passwords
	 * present, format, then match. Only a full pass returns true.
	 */
	private boolean checkInput() {
		boolean flag = false;
		getInputData();
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtils.makeText(getApplicationContext(), "请您先输入手机号",
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.makeText(getApplicationContext(), "请输入验证码",
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(reNewPwd)) {
			ToastUtils.makeText(getApplicationContext(), "新密码和确认密码不能为空",
					Toast.LENGTH_SHORT);
		} else {
			boolean flag2 = Utility.checkPwd(newPwd);
			if (!flag2) {
				ToastUtils.makeText(getApplicationContext(),
						"密码格式不正确，请输入6至16位数字、字母或下划线组合",
						Toast.LENGTH_SHORT);
				// After a format or mismatch failure, both password fields are cleared, so the
				// user must retype both.
				editTextNewPwd.setText("");
				reEditTextNewPwd.setText("");
			} else {
				if (!newPwd.equals(reNewPwd)) {
					ToastUtils.makeText(getApplicationContext(), "密码不一致",
							Toast.LENGTH_SHORT);
					editTextNewPwd.setText(null);
					reEditTextNewPwd.setText(null);
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	private void sendData() {
		RequestParams params = new RequestParams();
		// The inputs are re-read here so the request uses the current field values, not the ones
		// seen by checkInput.
		getInputData();
		params.put("t", 1);
		params.put("pn", phoneNum);
		params.put("vc", verifyCode);
		// Only the password goes through Utility.encripher; the phone number and code are sent as
		// typed.
		params.put("pwd", Utility.encripher(newPwd));
		// With the JSON streamer on, the loopj client sends the parameters as a JSON body instead
		// of form fields.
		params.setUseJsonStreamer(true);

		String url = "https://api.example/exp/Pwd.do?v=2.2.2";

		try {
			GStoneHttpClient.create(false).post(this, url, params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							int code = response.optInt("c");
							// Response code 1000 is the success case: the plain newPwd is stored
							// through GesturePassword before the screen closes. Code 1001 clears
							// the code field for re-entry, and any other code is shown through
							// ErrorCode.
							if (code == 1000) {
								GesturePassword.saveOrginalPassword(
										RetrievePasswordActivity.this, newPwd);
								ToastUtils.makeText(getApplicationContext(),
										"重置密码成功", Toast.LENGTH_SHORT);
								finish();
							} else if (code == 1001) { // 验证码错误
								Utility.showToast(getApplicationContext(),
										R.drawable.pop_wrong);
								editTextVerifyCode.setText("");
							} else {
								ToastUtils.makeText(getApplicationContext(),
										ErrorCode.getErrorCodeDescription(code),
										0);
							}
						}

						@Override
						public void onFailure(int code, String description) {
							// Failure codes of 1000 or below show nothing. Code 1001 clears the
							// code field, as in onSuccess.
							if (code > 1000) { // 请求失败
								if (code == 1001) { // 验证码错误
									Utility.showToast(getApplicationContext(),
											R.drawable.pop_wrong);
									editTextVerifyCode.setText("");
								} else {
									ToastUtils.makeText(getApplicationContext(),
											Utility.getErrorCodeDescription(code),
											Toast.LENGTH_LONG);
								}
							}
						}
					});
		} catch (MalformedURLException e) {
			// Both exceptions are only printed, so the user gets no message when the request
			// cannot be built.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call in onClick.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String callingCode = data.getStringExtra("code");
			tvCallingCode.setText(callingCode);
			// The voice link is shown only for "+86". INVISIBLE keeps its layout space, so the row
			// does not shift.
			if (!"+86".equals(callingCode)) {
				tvVoiceVerify.setVisibility(View.INVISIBLE);
			} else {
				tvVoiceVerify.setVisibility(View.VISIBLE);
			}
		}
	}

	private Button btnVocieVerifyCode;

	/**
	 * 语音验证码倒计时
	 *
	 */
	class VoiceVerifyCodeTimer extends CountDownTimer {

		/**
		 * A new instance is made per voice request. It locks both request buttons and shows the
		 * countdown on the voice button, not the SMS button.
		 */
		public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVocieVerifyCode.setClickable(false);
			verfycodeBtn.setClickable(false);
			verfycodeBtn.setSelected(true);
			btnVocieVerifyCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVocieVerifyCode.setClickable(true);
			verfycodeBtn.setClickable(true);
			verfycodeBtn.setSelected(false);
			btnVocieVerifyCode.setText("语音验证码");
		}
	}
}
