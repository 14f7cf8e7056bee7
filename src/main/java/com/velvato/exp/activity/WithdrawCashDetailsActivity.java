/*
 * Shows one withdrawal's progress by placing a WithdrawCashFramgment in the container and passing
 * it the tradeNum from the intent as its argument.
 */
package com.velvato.exp.activity;

import android.os.Bundle;
import android.os.Message;

import com.velvato.common.fragment.WithdrawCashFramgment;
import com.velvato.exp.R;

/**
 * 提现详情：按"tradeNum"显示提现进度
 */
public class WithdrawCashDetailsActivity extends BaseActivity {

	@Override
	public void resetNavigation() {
		centralTitle.setText("提现详情");
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_withdraw_cash_details;
	}

	@Override
	protected void initView() {
		WithdrawCashFramgment fragment = new WithdrawCashFramgment();
		Bundle args = new Bundle();
		// Arguments are set before the fragment is attached; a missing extra passes null.
		args.putString("tradeNum", getIntent().getStringExtra("tradeNum"));
		fragment.setArguments(args);
		// replace clears whatever was in the container first.
		getFragmentManager().beginTransaction()
				.replace(R.id.withdraw_cash_details_container, fragment).commit();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
