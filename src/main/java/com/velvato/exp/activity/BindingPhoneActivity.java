/*
 * Binds a phone number or replaces the bound one, chosen by the isFirstBinding extra, which only
 * changes the title and whether the step and render texts show. One click handler opens
 * CountryCallingCodeActivity to pick a calling code, requests a text or voice verification code,
 * or submits the number and code to the bind URL. An observer on the SMS provider, given the code
 * field, is registered in initData and removed in onDestroy. Two countdown timers lock the code
 * buttons for about a minute after each request; a successful bind stores the number on the
 * current user and returns to SettingActivity.
 */
package com.velvato.exp.activity;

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

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.utils.HttpUtility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 此Activity可用于绑定手机和更换手机两种情况，true为绑定，false为更换
 */
public class BindingPhoneActivity extends GStoneBaseActivity {
	
	private TextView tvRender;
	private TextView tvStep1, tvStep2;
	private TextView tvCallingCode;
	private EditText tvVerifyCode;
	private TextView tvPhone;
	private Button btnBinding;
	private Button btnSMCode;
	private Button btnVoice;
	/**
	 * Kept so onDestroy can unregister the same observer it registered.
	 */
	private SmsContentObserver smsContent;
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_binding_phone, null);
	}

	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		tvStep1 = (TextView)findViewById(R.id.binding_phone_step_1_tv);
		tvStep2 = (TextView)findViewById(R.id.binding_phone_step_2_tv);
		tvCallingCode = (TextView)findViewById(R.id.binding_phone_region_code);
		tvPhone = (TextView)findViewById(R.id.binding_phone_intput_etd);
		tvVerifyCode = (EditText)findViewById(R.id.binding_phone_input_SMCode_et);
		tvRender = (TextView)findViewById(R.id.binding_phone_render_tv);
		btnBinding = (Button)findViewById(R.id.binding_phone_btn);
		btnSMCode = (Button)findViewById(R.id.binding_phone_getSMCode_Btn);
		btnVoice = (Button)findViewById(R.id.binding_phone_get_voice_verifycode_btn);
		btnBinding.setOnClickListener(this);
		btnSMCode.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		tvCallingCode.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// A missing extra reads as false, which selects the replace flow.
		Boolean isFirstBinding = getIntent().getBooleanExtra("isFirstBinding", false);
		if (!isFirstBinding) {
			tvStep1.setVisibility(View.VISIBLE);
			tvStep2.setVisibility(View.VISIBLE);
			tvRender.setVisibility(View.VISIBLE);
			setTitle("更换绑定手机");
		} else {
			setTitle("绑定手机");
		}
		//注册短信观察者
		smsContent = new SmsContentObserver(this, new Handler(), tvVerifyCode);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
				true, smsContent);
	}
	
	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}
	/**
	 * Airplane mode is checked first so it gets its own message; the method returns true only when
	 * neither check fails.
	 */
	private boolean checkNetWorkIsOk(){
		boolean isNetworkOk = false;
		if (SysUtils.isAirplaneMode(this)) {
			Toast.makeText(this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT)
					.show();
		} else if (!SysUtils.isNetworkConnected(this)) {
			ToastUtils.makeText(this, "网络故障，请检查您的网络");
		} else {
			isNetworkOk = true;
		}
		return isNetworkOk;
	}
	@Override
	public void onClick(View v) {
		// All fields are read and trimmed before dispatch, so every case below uses the same
		// values.
		final String phone = tvPhone.getText().toString().trim();
		String callingCode = tvCallingCode.getText().toString().trim();
		String verifyCode = tvVerifyCode.getText().toString().trim();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.binding_phone_region_code:
			//选择国家及区号
			Intent intent = new Intent(this, CountryCallingCodeActivity.class);
			// Request code 0 is matched in onActivityResult to apply the chosen calling code.
			startActivityForResult(intent, 0);
			break;
		case R.id.binding_phone_getSMCode_Btn:
			//判断网络是否正常
			if (checkNetWorkIsOk()) {
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.makeText(this, "请输入手机号码", EditText.VISIBLE);
					return;
				}
				// Only a non-empty number that passes Util.checkPhoTel starts the 61 s lock and
				// the text code request, with null as the type argument. The lock starts before
				// the request, whatever its outcome.
				if (!Util.checkPhoTel(phone)) {
					ToastUtils.makeText(this, "请输入合法的手机号码", EditText.VISIBLE);
					return;
				}
				//获取验证码后，使button不可再点击
				new TimeCount(61000, 1000).start();
				//发送短信验证码，第一个参数为null表示短信，1为语音验证
				HttpUtility.getSMVerifyCode(null, callingCode, phone, this, false);
			}
				break;
		case R.id.binding_phone_get_voice_verifycode_btn:
			if (checkNetWorkIsOk()) {
				if (phone.equals("")) {
					ToastUtils.makeText(this, "请输入手机号码", EditText.VISIBLE);
				} else if (!Util.checkPhoTel(phone)) {
					ToastUtils.makeText(this, "请输入合法的手机号码", EditText.VISIBLE);
				} else {
					// The voice request passes 1 as the type; 61000 ms with 1000 ms ticks counts
					// down from about 60 s.
					new VoiceVerifyCodeTimer(61000, 1000).start();
					HttpUtility.getSMVerifyCode(1, callingCode, phone, this, false);
				}
			}
			break;
		case R.id.binding_phone_btn:
			// Binding needs a non-empty valid number and a non-empty code; each failed check shows
			// its own toast and stops.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Util.checkPhoTel(phone)) {
				ToastUtils.makeText(this, "请输入合法的手机号码", EditText.VISIBLE);
				return;
			}
			if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			//绑定手机
			bindingPhone(callingCode, phone, verifyCode);
			break;
		default:
			break;
		}
	}
	/**
	 * 绑定手机
	 * @param callingCode
	 * @param phone
	 * @param verifyCode
	 */
	private void bindingPhone( String callingCode, final String phone, String verifyCode) {
		//生成绑定请求的url
		String url = Config.getBindMobileNoUrl();
		//请求参数
		RequestParams params = new RequestParams();
		// The number, calling code and verification code go under keys pn, ac and vc, sent as a
		// JSON body.
		params.put("pn", phone);
		params.put("ac", callingCode);
		params.put("vc", verifyCode);
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					//绑定手机成功需要保存绑定的手机号到User类中
					Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
					// Saving the captured phone on the current user and persisting it lets later
					// screens read the new number.
					AppContext.getCurrentUser().setPn(phone);
					AppContext.saveCurrentUser(getApplicationContext());
					gotoSettingActivity();
				
				}
				
				@Override
				public void onFailure(int code, String description) {
					// Server error codes are turned into text by ErrorCode; the form stays open
					// for another attempt.
					Toast.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
					
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 跳转到设置页面
	 */
	private void gotoSettingActivity() {
		Intent intent = new Intent(this, SettingActivity.class);
		// If a SettingActivity is already in the task, the activities above it, this one included,
		// are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Null check and reset keep a repeated call from unregistering twice.
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
			smsContent = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the country picker applies; any code other than +86 makes the
		// voice button unclickable and selected, and +86 restores it.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String code = data.getStringExtra("code");
			tvCallingCode.setText(code);
			if (!"+86".equals(code)) {
				btnVoice.setClickable(false);
				btnVoice.setSelected(true);
			} else {
				btnVoice.setClickable(true);
				btnVoice.setSelected(false);
			}
		}
	}
	/**
	 * 定义一个计时器，计时期间不可再获取验证码
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Unlocks both buttons and restores the text button's label when the countdown ends.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			btnSMCode.setText("短信验证码");
			btnSMCode.setClickable(true);
			btnVoice.setEnabled(true);
			btnVoice.setSelected(false);
		}

		/**
		 * Applied on every tick; the division truncates, so 45500 ms left shows 45s.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			
			btnSMCode.setClickable(false);
			
			btnVoice.setEnabled(false);
			btnVoice.setSelected(true);
			btnSMCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
			
		}
	}
	
	/**
	 * Counterpart of TimeCount for voice requests: it counts down on the voice button and keeps
	 * the text button locked and selected until it finishes.
	 */
	class VoiceVerifyCodeTimer extends CountDownTimer{

		public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnVoice.setClickable(true);
			btnSMCode.setClickable(true);
			btnSMCode.setSelected(false);
			btnVoice.setText("语音验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnVoice.setClickable(false);
			btnSMCode.setClickable(false);
			btnSMCode.setSelected(true);
			
			btnVoice.setText("重新获取 " + millisUntilFinished / 1000 + "s");
		}
		
	}
	
}
