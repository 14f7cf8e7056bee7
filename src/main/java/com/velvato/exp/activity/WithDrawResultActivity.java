/*
 * Shows the result of a withdrawal in two disabled fields, filled from the "account" and "balance"
 * intent extras that WithDrawActivity.jump supplies. The confirm button only finishes the screen.
 * The other BaseActivity hooks are left empty here.
 */
package com.velvato.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;

public class WithDrawResultActivity extends BaseActivity {

	String account;
	String balance;

	@Override
	public void resetNavigation() {
		centralTitle.setText("提现");
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_withdraw_result_layout;
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");

		balance = intent.getStringExtra("balance");
		
		EditText textView1 = (EditText) findViewById(R.id.et_alipay_account);
		
		EditText textView2 =  (EditText) findViewById(R.id.et_withdraw_money);
		
		textView1.setEnabled(false);
		// Both fields are disabled so the result can only be read.
		textView2.setEnabled(false);
		
		

		textView1.setText(account);
		// A missing extra shows as "￥null", because Java string concatenation turns null into the
		// text "null".
		textView2.setText("￥"+balance);
		
		
		
		LogUtil.e(MTAG, "&account=" + account + "\nbalance="+balance);

		LogUtil.e("DEV"+MTAG, "&&&account=" + account + "\nbalance="+balance);

		// This activity is the button's listener; handleOnclick finishes the screen when it is
		// tapped.
		findViewById(R.id.btn_withdraw_ok).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdraw_ok:

			finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void handleBroadCastReceiver(Context context, Intent intent) {

	}

	@Override
	protected void restoreData(Bundle savedInstanceState) {

	}

	@Override
	protected void saveData(Bundle savedInstanceState) {

	}
	
	@Override
	public void callActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
