/*
 * Lets a signed-in user change the pay password: the confirm button runs inputCheckIsOK, and if it
 * passes, reset_pay_pwd posts the old and new values through Utility.encripher with "t" set to 2.
 * The string fields are shared between the two methods. inputCheckIsOK fills them with trimmed
 * text, then reset_pay_pwd overwrites them with the untrimmed text of the same inputs before
 * building the request. Any JSON response closes the screen with a success toast; a failure status
 * shows its description from Utility.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class ResetPayPwdActivity extends Activity {

	private Button btn_reset_pay_pwd_ok;
	private EditText old_pwd,new_pwd,new_repwd;
	private String str_phone_num,str_old_pwd,str_new_pwd,str_new_repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pay_pwd);
		MyApplication.getInstance().addActivity(this);
		// Order matters here: initListener uses btn_reset_pay_pwd_ok, which initView must look up
		// first, or setting the listener would throw a NullPointerException.
		initActionBar();
		initView();
		initListener();
	}

	private void initActionBar() {
		// 初始化标题
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cutsom_actionbar = mLayoutInflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(cutsom_actionbar, layout);

			cutsom_actionbar.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResetPayPwdActivity.this.finish();
				}
			});
			TextView tvTitle = (TextView) cutsom_actionbar.findViewById(R.id.actionbar_custom_tv);
			tvTitle.setText("修改支付密码");
		}
	}

	private void initView() {
		btn_reset_pay_pwd_ok = (Button) findViewById(R.id.btn_reset_pay_pwd_ok);
		old_pwd = (EditText) findViewById(R.id.old_pay_pwd);
		new_pwd = (EditText) findViewById(R.id.reset_pay_pwd);
		new_repwd = (EditText) findViewById(R.id.reset_pay_repwd);
	}

	private void initListener() {
		btn_reset_pay_pwd_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(inputCheckIsOK()){
					reset_pay_pwd();
				}
			}
		});

	}

	/**
	 * 验证输入是否合法
	 * */
	private boolean inputCheckIsOK() {
		str_old_pwd = old_pwd.getText().toString().trim();
		str_new_pwd = new_pwd.getText().toString().trim();
		str_new_repwd = new_repwd.getText().toString().trim();

		// Checks stop at the first failure, in this order: old empty, new or repeat empty,
		// mismatch, format, same as old. Only the mismatch branch clears fields. For example, new
		// "123456" with repeat "123457" empties both new fields, while a format or same-as-old
		// failure keeps all the text.
		if (Tools.isEmpty(str_old_pwd)) {
			ToastUtils.makeText(getApplicationContext(), "旧密码不能为空");
			return false;
		} else if (Tools.isEmpty(str_new_pwd) || Tools.isEmpty(str_new_repwd)) {
			ToastUtils.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
			return false;
		} else if (!str_new_pwd.equals(str_new_repwd)) {
			ToastUtils.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT);
			new_pwd.setText("");
			new_repwd.setText("");
			return false;
		} else if(!Utility.checkPwd(str_new_pwd)){
			ToastUtils.makeText(getApplicationContext(), "密码应为6位数字", Toast.LENGTH_SHORT);
			return false;
		} else if(str_old_pwd.equals(str_new_pwd)){
			ToastUtils.makeText(getApplicationContext(), "新密码与旧密码不能相同！", Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}
	/** 
	 * 发送重置支付密码请求
	 */
	private void reset_pay_pwd() {

		String url = "https://app.service.example/exp/Pwd.do?v=2.2.2";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();

		str_phone_num = AppContext.getCurrentUser().getPn();
		// These reads skip trim(), so a value that passed validation with surrounding spaces is
		// sent with those spaces.
		str_old_pwd = old_pwd.getText().toString();
		str_new_pwd = new_pwd.getText().toString();
		str_new_repwd = new_repwd.getText().toString();

		params.put("t", 2);//1登录2支付
		params.put("pn", str_phone_num);
		params.put("op", Utility.encripher(str_old_pwd));
		// setUseJsonStreamer is not called here, so RequestParams keeps its default encoding,
		// unlike the login-password request.
		params.put("pwd", Utility.encripher(str_new_pwd));

		try {
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The JSON body is not inspected; reaching onSuccess alone is treated as a
					// changed password.
					ToastUtils.makeText(ResetPayPwdActivity.this, "密码修改成功！",Toast.LENGTH_LONG);
					finish();
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_LONG);
				}
			}, true);
		} catch (MalformedURLException e) {
			// A malformed URL is only printed; no toast is shown and the screen stays open.
			e.printStackTrace();
		}

	}

}
