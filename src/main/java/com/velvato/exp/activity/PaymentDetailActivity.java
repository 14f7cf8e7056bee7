/*
 * Shows one trade's income and expense detail by reusing IncomeDetailsActivity, feeding it a
 * BalanceDetailsBean that holds only the trade number.
 */
package com.velvato.exp.activity;

import android.os.Bundle;

import com.velvato.common.data.BalanceDetailsBean;

/**
 * 交易通知的详情：按"trade_no"显示该笔收支明细
 */
public class PaymentDetailActivity extends IncomeDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BalanceDetailsBean balanceDetailsBean = new BalanceDetailsBean();
		balanceDetailsBean.tradeNo = getIntent().getStringExtra("trade_no");
		// Put into the intent before super.onCreate so the bean is there when the inherited setup
		// runs.
		getIntent().putExtra("balance_details", balanceDetailsBean);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void resetNavigation() {
		centralTitle.setText("交易详情");
	}
}
