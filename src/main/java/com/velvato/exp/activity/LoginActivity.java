/*
 * Signs the user in with phone number and password and starts MainActivity on success. onClick
 * checks the two fields. login then builds an authenticated client from the phone number and the
 * Utility.encripher form of the password. The success callback turns the response's "u" object
 * into an AppUser, registers it with AppContext and passes its "ja" value and token to
 * Utils.loginEM. The login button is disabled while a request runs and re-enabled on every
 * outcome. A true "conflict" extra shows a toast when the screen opens.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneAuthProvider;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.utils.GesturePassword;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.utils.Utils;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/** 手机号和密码登录，可转到注册和找回密码 **/
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText edtPhoneNum;
	private EditText edtPwd;
	private Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActionBar();

		edtPhoneNum = (EditText) findViewById(R.id.login_phone_et);
		// Pre-fills the account AppContext remembers as the most recent one.
		edtPhoneNum.setText(AppContext.getRecentAccount(this));
		edtPwd = (EditText) findViewById(R.id.login_pwd_et);
		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd_tv).setOnClickListener(this);

		if (getIntent().getBooleanExtra("conflict", false)) {
			ToastUtils.makeText(this, R.string.login_conflict, Toast.LENGTH_SHORT);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_my_custom);
		View view = actionBar.getCustomView();
		// Unlike the other screens that use actionbar_my_custom, this one hides the back button.
		view.findViewById(R.id.actionbar_custom_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String phoneNum = edtPhoneNum.getText().toString().trim();
			// Both fields are trimmed, so input of only spaces counts as empty, and leading or
			// trailing spaces are not part of the password that is sent.
			String pwd = edtPwd.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				ToastUtils.makeText(getApplicationContext(), "请您先输入手机号", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtils.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
			} else {
				login(phoneNum, pwd);
			}
			break;
		case R.id.login_register_tv:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_forget_pwd_tv:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void login(final String phoneNum, final String pwd) {
		// Disabled first so repeated taps cannot start a second request. Each callback below, and
		// the URL exception path, turns it back on.
		btnLogin.setEnabled(false);
		String url = "https://api.example/exp/Login.do?v=2.2.2";
		GStoneHttpClient client = GStoneHttpClient.create(true,
				new GStoneAuthProvider(phoneNum, Utility.encripher(pwd)));
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject ret) {
					btnLogin.setEnabled(true);
					try {
						// Fields read with getJSONObject, getString and getInt are required. If
						// any is missing, a JSONException is only printed, and the screen stays
						// open with the button enabled and no user signed in.
						JSONObject retu = ret.getJSONObject("u");
						String ja = retu.getString("ja");
						String token = retu.getString("k");
						GesturePassword.saveOrginalPassword(LoginActivity.this, pwd);
						AppUser currentUser = new AppUser(getApplicationContext());
						currentUser.setPn(phoneNum);
						currentUser.setUid(retu.getInt("uid"));
						currentUser.setUserType(retu.getInt("t"));
						currentUser.setPayPwd(retu.getInt("p"));
						currentUser.setToken(token);
						currentUser.setUri(ja);
						// Name and auth status are optional and default to "" and -1 when absent.
						currentUser.setName(retu.optString("n", ""));
						currentUser.setAuthStatus(retu.optInt("s", -1));
						AppContext.signin(LoginActivity.this, currentUser);

						// Runs only after AppContext.signin, with the same "ja" and token just
						// stored on the user.
						Utils.loginEM(getApplicationContext(), ja, token);

						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					btnLogin.setEnabled(true);
					ToastUtils.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				}

				@Override
				public void onFailure() {
					// The no-argument failure re-enables the button, then falls back to
					// IJSONCallback's own handling.
					btnLogin.setEnabled(true);
					super.onFailure();
				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			btnLogin.setEnabled(true);
		}
	}
}
