/*
 * Runs the phone-number sign-up screen for experts: it requests an SMS or voice verification code,
 * validates the form, posts the registration, and on success logs straight in. Taps reach onClick,
 * which checks the network and input and then calls register; a success code there triggers
 * underLogin, which stores the session and opens the profile screen. The shared field type holds
 * the chosen profession and is both sent to the server and passed on to the profile screen. Two
 * countdown timers lock the code buttons between requests, and an SMS observer registered in
 * initView is removed in onDestroy.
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
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneAuthProvider;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.utils.Utils;
import com.velvato.gstonechat.GStoneChatCallback;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegisterActivity extends Activity implements View.OnClickListener {

	private Button btnRigester;
	private Button btnGetVerfiyCode;
	private Button btnVocieVerifyCode;
	private EditTextWithDelete edtPhoneNum;
	private EditTextWithDelete edtPwd;
	private EditTextWithDelete edtRePwd;
	private EditText edtVerfiyCode;
	EditTextWithDelete nameEdit;
	private CheckBox checkBox;
	private TextView tvCallingCode;
	private TimeCount timeCount;
	private SmsContentObserver smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Keeps the soft keyboard closed when the screen first opens, even though the layout has
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		initView();

	}

	/**
	 * Binds every view and listener; it must run before any click, because onClick and the timers
	 * read these fields without null checks.
	 */
	private void initView() {
		btnRigester = (Button) findViewById(R.id.register_ok_btn);
		btnRigester.setOnClickListener(this);
		btnGetVerfiyCode = (Button) findViewById(R.id.register_get_verifycode_btn);
		btnGetVerfiyCode.setOnClickListener(this);

		edtPhoneNum = (EditTextWithDelete) findViewById(R.id.register_phoneNum);
		// Pre-fills the phone number with the device's own number from Util.getLocalTelNum.
		edtPhoneNum.setText(Util.getLocalTelNum(this));
		edtPwd = (EditTextWithDelete) findViewById(R.id.register_pwd);
		edtRePwd = (EditTextWithDelete) findViewById(R.id.register_repwd);
		edtVerfiyCode = (EditText) findViewById(R.id.register_verifycode);
		nameEdit = (EditTextWithDelete) findViewById(R.id.register_name);
		nameEdit.setVisibility(View.VISIBLE);
		nameEdit.setFilters(new InputFilter[] { new MyInputFilter(30, this, true, true) });
		
		findViewById(R.id.line).setVisibility(View.VISIBLE);
		// 当在主线程中new CountDownTimer时，是不需要调用looper.prepare()等的
		timeCount = new TimeCount(61 * 1000, 1000);

		initActionBar();

		checkBox = (CheckBox) findViewById(R.id.checkboxReg);

		TextView tvTermsOfService = (TextView) findViewById(R.id.termsOfService);
		String str = tvTermsOfService.getText().toString();
		tvTermsOfService.setText(getSpannableString(str));
		tvTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());

		RadioGroup rGroup = (RadioGroup) findViewById(R.id.register_radio_group);
		// Maps the checked radio button to the type code sent as "t" at registration; any other id
		// gives 0, which both inputIsOK variants reject with a "choose a profession" toast.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.register_rb_lawyer:
					type = 1;
					break;
				case R.id.register_rb_accountant:
					type = 2;

					break;
				case R.id.register_rb_investment_bank:
					type = 3;

					break;

				default:
					type = 0;
					break;
				}

			}
		});
		// The observer gets the code field so it can write an incoming code into it; it watches
		// the SMS provider including descendant URIs and must be unregistered in onDestroy.
		smsContent = new SmsContentObserver(RegisterActivity.this, new Handler(), edtVerfiyCode);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
		tvCallingCode = (TextView) findViewById(R.id.registre_region_code);
		tvCallingCode.setOnClickListener(this);

		btnVocieVerifyCode = (Button) findViewById(R.id.register_get_voice_verifycode_btn);
		btnVocieVerifyCode.setOnClickListener(this);
	}

	/**
	 * Makes only the characters at indices 3 to 6 of the terms text clickable, since the span end
	 * of 7 is exclusive; a tap opens DeclarationActivity, and the LinkMovementMethod set in
	 * initView is what delivers the click.
	 */
	private SpannableStringBuilder getSpannableString(String str) {
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(RegisterActivity.this, DeclarationActivity.class);
				startActivity(intent);

			}
		};
		builder.setSpan(clickableSpan, 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return builder;
	}

	/**
	 * Countdown after an SMS code request; while it runs both code buttons are disabled, so
	 * neither kind of code can be requested again until onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerfiyCode.setEnabled(false);
			btnVocieVerifyCode.setEnabled(false);
			btnVocieVerifyCode.setSelected(true);
			btnGetVerfiyCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			btnGetVerfiyCode.setText("短信验证码");
			btnGetVerfiyCode.setEnabled(true);
			btnVocieVerifyCode.setEnabled(true);
			btnVocieVerifyCode.setSelected(false);
		}
	}

	/**
	 * Replaces the default action bar with a custom view whose back button calls finish, so the
	 * keyboard is also closed, and whose title is set to the registration label.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(view, layout);

			view.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("注册");
		}
	}

	/**
	 * 检查网络是否正确
	 */
	private boolean checkNetWorkIsOk() {
		boolean isOk = false;
		if (SysUtils.isAirplaneMode(this)) {
			Toast.makeText(this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT).show();

		} else if (!SysUtils.isNetworkConnected(this)) {
			ToastUtils.makeText(this, "网络故障，请检查您的网络");
		} else {
			isOk = true;
		}

		return isOk;
	}

	@Override
	public void onClick(View view) {
		// Phone and calling code are read before the switch, because both code-request branches
		// need them.
		String phoneNum = edtPhoneNum.getText().toString().trim();
		String callingCode = tvCallingCode.getText().toString().trim();
		switch (view.getId()) {
		case R.id.registre_region_code:
			Intent intent = new Intent(this, CountryCallingCodeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.register_get_verifycode_btn:
			if (checkNetWorkIsOk()) {
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtils.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT);
					return;
				}
				// The timer starts before the request is sent, so the buttons lock at once and a
				// second tap cannot fire a duplicate request while the first is in flight.
				timeCount.start();
				// A null first argument asks for an SMS code; the voice branch below passes 1 for
				// the same call.
				HttpUtility.getSMVerifyCode(null, callingCode, phoneNum, this, false);
			}

			break;
		case R.id.register_ok_btn:
			// Short-circuit order: the network is checked first, so no validation toast appears
			// when offline.
			if (checkNetWorkIsOk() && inputIsOK(true)) {
				Log.v("type", String.valueOf(type));
				register(type);
			}
			break;
		case R.id.register_get_voice_verifycode_btn:
			if (checkNetWorkIsOk()) {
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtils.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT);
					return;
				}
				// A fresh timer is created on each tap; it locks the buttons with setClickable
				// rather than setEnabled, unlike TimeCount.
				new VoiceVerifyCodeTimer(61 * 1000, 1000).start();
				HttpUtility.getSMVerifyCode(1, callingCode, phoneNum, this, false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Countdown after a voice code request; it relabels the voice button and restores the label
	 * "语音验证码" when it ends.
	 */
	class VoiceVerifyCodeTimer extends CountDownTimer {
		public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnVocieVerifyCode.setClickable(false);
			btnGetVerfiyCode.setClickable(false);
			btnGetVerfiyCode.setSelected(true);
			btnVocieVerifyCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			btnVocieVerifyCode.setClickable(true);
			btnGetVerfiyCode.setClickable(true);
			btnGetVerfiyCode.setSelected(false);
			btnVocieVerifyCode.setText("语音验证码");
		}
	}

	/**
	 * Starts at 1, so a user who never touches the radio group registers with type 1.
	 */
	private int type = 1;

	/**
	 * Built during construction on the main thread, so the broadcast is sent there; any message,
	 * whatever its what value, triggers it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.velvato.exp.loginem.success");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}

	};

	/**
	 * Disables the submit button to block duplicate submissions; each exit path below turns it
	 * back on, including the malformed-URL branch.
	 */
	private void register(int type) {
		btnRigester.setEnabled(false);
		String phoneNum = edtPhoneNum.getText().toString().trim();
		final String pwd = edtPwd.getText().toString().trim();
		String verifyCode = edtVerfiyCode.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String equipmentID = Utility.getEquipmentID(getApplicationContext());

		RequestParams params = new RequestParams();
		params.put("pn", phoneNum);
		params.put("t", type);
		params.put("epid", equipmentID);
		params.put("vc", verifyCode);
		params.put("en", name);
		// The password is sent only after Utility.encripher, and the same transform is used for
		// the login credentials in underLogin.
		params.put("pwd", Utility.encripher(pwd));
		// Sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);

		String url = "https://api.example/exp/Reg.do?v=2.2.2";

		try {
			GStoneHttpClient.create(false).post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject ret) {
					Log.v("register", ret.toString());
					btnRigester.setEnabled(true);
					try {
						// Only code 1000 counts as success and continues to auto-login; any other
						// code in a successful response is logged and nothing else happens.
						if (ret.getInt("c") == 1000) {
							underLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int errorCode, String msg) {
					Log.v("err", errorCode + ": " + msg);
					btnRigester.setEnabled(true);
					// 1001 clears just the verification code field so the user can retype it,
					// while 1004 clears every field and makes the user start over.
					if (errorCode == 1001) {

						Utility.showToast(getApplicationContext(), R.drawable.pop_wrong);
						edtVerfiyCode.setText("");
					} else if (errorCode == 1004) {
						ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);
						edtPhoneNum.setText("");
						edtPwd.setText("");
						edtRePwd.setText("");
						edtVerfiyCode.setText("");
						nameEdit.setText("");
					} else {
						ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure() {
					btnRigester.setEnabled(true);
					super.onFailure();
				}

			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			btnRigester.setEnabled(true);
		}

	}

	private void goCompleteProfileActivity() {
		Intent intent = new Intent(this, ModifyLowyerInfoActivity.class);
		intent.putExtra("expertType", type);
		intent.putExtra("fromWhichPage", 2);
		startActivity(intent);

	}

	/**
	 * 注册成功后，自动登陆
	 */
	private void underLogin() {

		final String phoneNum = edtPhoneNum.getText().toString().trim();
		final String pwd = edtPwd.getText().toString().trim();

		String url = "https://api.example/exp/Login.do?v=2.2.2";
		GStoneHttpClient client = GStoneHttpClient.create(true,
				new GStoneAuthProvider(phoneNum, Utility.encripher(pwd)));
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject ret) {
					try {
						JSONObject retu = ret.getJSONObject("u");
						// getString and getInt throw JSONException when a key is missing, which
						// skips sign-in and navigation and leaves the user on this screen; "n" and
						// "s" use opt methods with the defaults "" and -1 instead.
						String ja = retu.getString("ja");
						String token = retu.getString("k");
						// Keeps the plain password, not the enciphered one, for the gesture
						// password feature.
						GesturePassword.saveOrginalPassword(RegisterActivity.this, pwd);
						AppUser currentUser;
						// Reuses any user already held by AppContext, so its fields are
						// overwritten in place.
						if (AppContext.getCurrentUser() == null) {
							currentUser = new AppUser(getApplicationContext());
						} else {
							currentUser = AppContext.getCurrentUser();
						}
						currentUser.setPn(phoneNum);
						currentUser.setUid(retu.getInt("uid"));
						currentUser.setUserType(retu.getInt("t"));
						currentUser.setPayPwd(retu.getInt("p"));
						currentUser.setToken(retu.getString("k"));
						currentUser.setUri(retu.getString("ja"));
						currentUser.setName(retu.optString("n", ""));
						currentUser.setCallingCode(tvCallingCode.getText().toString().trim());
						currentUser.setAuthStatus(retu.optInt("s", -1));

						AppContext.signin(RegisterActivity.this, currentUser);
						// Certification is true only when the auth status is 2; the default -1
						// therefore counts as not certified.
						Config.CERTIFY_STATUS = currentUser.getAuthStatus() == 2 ? true : false;

						Utils.loginEM(getApplicationContext(), ja, token);

						// The profile screen is given the profession type and the page marker 2;
						// this activity then finishes so Back does not return to the form.
						goCompleteProfileActivity();
						finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);
				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One flag per form field, set to 1 when that field is empty; inputIsOK(boolean) resets all
	 * six slots on every call, so flags from an earlier attempt never carry over.
	 */
	int tip[] = new int[6];

	/**
	 * 登录环信服务器
	 * 
	 * @param mid
	 * @param mpwd
	 */
	void LoginEM(String mid, String mpwd) {
		// Sends the MD5 of the password to the chat login; on success mHandler broadcasts the
		// login-success action.
		GStoneChatLib.getInstance().login(mid, Utility.getStrMD5(mpwd), new GStoneChatCallback() {

			@Override
			public void onSuccess() {
				mHandler.sendEmptyMessage(0);
				Log.v("login_EM", "OK");
			}

			@Override
			public void onFail() {
				Log.v("login_EM", "failed");
			}
		});
	}

	/**
	 * Reports only that something is empty, not which field; after that it checks the agreement
	 * box, the password format and then whether the two passwords match. A mismatch clears both
	 * password fields.
	 */
	private boolean inputIsOK(boolean isNew) {
		boolean isOK = false;
		String phoneNum = edtPhoneNum.getText().toString().trim();
		String pwd = edtPwd.getText().toString().trim();
		String rePwd = edtRePwd.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String verifyCode = edtVerfiyCode.getText().toString().trim();

		for (int i = 0; i < tip.length; i++) {
			tip[i] = 0;
		}
		if (type == 0) {

			ToastUtils.makeText(getApplicationContext(), "请选择职业类型", Toast.LENGTH_SHORT);
			return isOK;
		}

		if (TextUtils.isEmpty(phoneNum)) {
			tip[0] = 1;
		}

		if (TextUtils.isEmpty(name)) {
			tip[1] = 1;
		}

		if (TextUtils.isEmpty(pwd)) {
			tip[2] = 1;
		}

		if (TextUtils.isEmpty(rePwd)) {
			tip[3] = 1;
		}

		if (TextUtils.isEmpty(verifyCode)) {
			tip[4] = 1;
		}

		for (int i = 0; i < tip.length; i++) {
			if (tip[i] == 1) {
				showFailTip();
				return isOK;
			}
		}

		if (!checkBox.isChecked()) {
			ToastUtils.makeText(getApplicationContext(), "您还未同意用户协议", Toast.LENGTH_SHORT);

		} else {

			if (tip[2] == 0 && tip[3] == 0 && tip[4] == 0) {
				if (!Util.validatePassword(pwd)) {
					// The message describes the format: 6 to 16 characters of digits, letters or
					// underscore.
					ToastUtils.makeText(getApplicationContext(), "密码格式不正确，请输入6-16位数字、字母或下划线组合", Toast.LENGTH_SHORT);
					return isOK;
				}

				if (!pwd.equals(rePwd)) {
					ToastUtils.makeText(getApplicationContext(), "两次密码不一致");
					edtPwd.setText("");
					edtRePwd.setText("");
					return isOK;
				}

			}
			isOK = true;
		}

		return isOK;
	}

	public void showFailTip() {

		ToastUtils.makeText(getApplicationContext(), "必须填写完整才能注册");

	}

	/**
	 * True for null or the empty string only; a string of spaces is not null here, but callers
	 * pass trimmed text.
	 */
	private boolean isNull(String str) {
		if (str == null || str.equals(""))
			return true;
		return false;
	}

	@Override
	public void finish() {
		Tools.closeSoftKeyboard(null, this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView so the SMS provider stops notifying this screen
		// after it is destroyed.
		getContentResolver().unregisterContentObserver(smsContent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the calling-code picker started in onClick; the chosen code
		// comes back in the "code" extra.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String code = data.getStringExtra("code");
			tvCallingCode.setText(code);
			// Voice codes are offered only for "+86"; any other region makes the voice button
			// unclickable and marks it selected.
			if (!"+86".equals(code)) {
				btnVocieVerifyCode.setClickable(false);
				btnVocieVerifyCode.setSelected(true);
			} else {
				btnVocieVerifyCode.setClickable(true);
				btnVocieVerifyCode.setSelected(false);
			}
		}
	}

	/**
	 * Validates field by field and shows a message for the first failure only; unlike the boolean
	 * overload it also checks the code format with Util.validateSMSVerifyCode and checks the
	 * agreement box last.
	 */
	boolean inputIsOK() {
		boolean isOK = false;
		String phoneNum = edtPhoneNum.getText().toString().trim();
		String pwd = edtPwd.getText().toString().trim();
		String rePwd = edtRePwd.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String verifyCode = edtVerfiyCode.getText().toString().trim();

		if (type == 0) {
			ToastUtils.makeText(getApplicationContext(), "请选择职业类型", Toast.LENGTH_SHORT);
		} else {

			if (TextUtils.isEmpty(phoneNum)) {
				ToastUtils.makeText(getApplicationContext(), "请您先输入手机号", Toast.LENGTH_SHORT);

			} else if (TextUtils.isEmpty(name)) {
				ToastUtils.makeText(getApplicationContext(), "姓名不能为空");

			} else if (isNull(pwd) || isNull(rePwd)) {

				ToastUtils.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);

			} else {
				if (!Util.validatePassword(pwd)) {
					ToastUtils.makeText(getApplicationContext(), "密码格式不正确，请输入6-16位数字、字母或下划线组合", Toast.LENGTH_SHORT);

				} else {
					if (!pwd.equals(rePwd)) {
						ToastUtils.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT);
						edtPwd.setText("");
						edtRePwd.setText("");

					} else {
						// Util.isBlank is used here rather than TextUtils.isEmpty, so the format
						// check below only sees a non-blank code.
						if (Util.isBlank(verifyCode)) {
							ToastUtils.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT);

						} else if (!Util.validateSMSVerifyCode(verifyCode)) {
							ToastUtils.makeText(getApplicationContext(), "验证码格式错误", Toast.LENGTH_SHORT);

						} else if (!checkBox.isChecked()) {
							ToastUtils.makeText(getApplicationContext(), "请同意使用协议", Toast.LENGTH_SHORT);
						} else {
							isOK = true;
						}
					}

				}
			}
		}

		return isOK;
	}
}
