/*
 * Shell screen for the income detail view. BaseActivity supplies the title bar, and this class
 * gives only the title text and the layout, with no view setup, data loading or message handling
 * of its own.
 */
package com.velvato.exp.activity;

import android.os.Message;

import com.velvato.exp.R;

/**
 * 收支明细详情：布局中的IncomeDetailView读取本界面的"balance_details"并加载
 */
public class IncomeDetailsActivity extends BaseActivity {

	@Override
	public void resetNavigation() {
		centralTitle.setText("明细详情");
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_income_details;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
