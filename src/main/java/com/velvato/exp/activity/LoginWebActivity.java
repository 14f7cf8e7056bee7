/*
 * Confirms a web-client login after a QR code scan. The intent supplies the scanned code as "qr",
 * a type as "type" and an optional "value". confirmLogin sends these as a JSON body with keys
 * "si", "t" and "v" to Config.getWebloginUrl through an authenticated client. Success shows a
 * toast and closes the screen. Failure shows the text Utility maps from the error code and keeps
 * the screen open, so the user can confirm again.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

/** 扫描网页版登录二维码后，确认在网页版登录 **/
public class LoginWebActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);
		initActionBar();
		findViewById(R.id.login_web_confirm_btn).setOnClickListener(this);
		findViewById(R.id.login_web_cancel_tv).setOnClickListener(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_my_custom);
		View view = actionBar.getCustomView();
		// The back arrow shares this activity's listener; every id other than the confirm button
		// finishes the screen, so back and cancel behave the same.
		view.findViewById(R.id.actionbar_custom_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("网页版登录");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_web_confirm_btn) {
			confirmLogin();
		} else {
			finish();
		}
	}

	private void confirmLogin() {
		RequestParams params = new RequestParams();
		params.put("si", getIntent().getStringExtra("qr"));
		// The type defaults to 0 when the caller omits it.
		params.put("t", getIntent().getIntExtra("type", 0));
		// Callers pass "value" as a String, except BidBookActivity, which passes an int.
		Object value = getIntent().getExtras().get("value");
		if (value != null) {
			// String.valueOf gives one string form for either extra type, so an int 3 is sent as
			// "3". When there is no value, the "v" key is left out entirely.
			params.put("v", String.valueOf(value));
		}
		// Makes the client send the params as a JSON body rather than as form fields.
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, Config.getWebloginUrl(), params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "网页版登录成功", Toast.LENGTH_SHORT);
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
