/*
 * Asks the user to retype the currently bound phone number, shown masked, before opening
 * BindingPhoneActivity to change it. The trimmed input is compared exactly with the stored number,
 * and empty input and a mismatch each show their own toast.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;

/**
 * Title：BindingPhoneEveActivity(此Activity用于更换绑定手机的验证)
 */
public class BindingPhoneEveActivity extends GStoneBaseActivity {

	private TextView tvPhone;
	private EditText etPhoneInput;
	private TextView btn;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(R.layout.activity_binding_phone_eve, null);
	}

	@Override
	protected void initView() {
		setTitle("更换绑定手机");
		setLeftDrawable(R.drawable.back);
		tvPhone = (TextView) findViewById(R.id.binding_phone_tv);
		// The stored number is read once when the view is built, so the label shows the user
		// current at that moment.
		tvPhone.setText("绑定手机号：" + Util.getProtectedMobile(AppContext.getCurrentUser().getPn()));
		btn = (TextView) findViewById(R.id.binding_phone_input_btn);
		btn.setOnClickListener(this);
		etPhoneInput = (EditText) findViewById(R.id.binding_phone_input_et);
	}
	
	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.binding_phone_input_btn:
			String phone = etPhoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "请输入已绑定的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean b = verifyPhoneOK(phone);
			if (b) {
				// No extras are added, so BindingPhoneActivity reads isFirstBinding as false and
				// shows the replace flow.
				Intent intent = new Intent(this, BindingPhoneActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请正确输入已绑定的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * 验证输入的手机号是否与已绑定的手机号一致
	 * @param phone
	 * @return
	 */
	private boolean verifyPhoneOK(String phone) {
		String savedPhone = AppContext.getCurrentUser().getPn();
		// TextUtils.equals tolerates null, so a null stored number never matches the non-empty
		// input that reaches here.
		return TextUtils.equals(savedPhone, phone);
	}

}
