/*
 * Shows a list of service items through EnjoyServiceAdapter under a fixed title. A submit button
 * is shown or hidden according to the "from" extra. When the button is shown, a tap opens
 * ModifyLowyerInfoActivity if "from_main_page" was true, and otherwise closes the screen.
 */
package com.velvato.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.adapter.EnjoyServiceAdapter;
import com.velvato.exp.utils.Tools;

public class BecomeCertifyLawyerActivity extends BaseActivity {
	ListView enjoyServiceLstView;
	// 品质服务适配器
	EnjoyServiceAdapter mEnjAdapter;
	int fromWhichPage;
	private boolean fromMainPage;

	@Override
	public void resetNavigation() {
		centralTitle.setText("成为认证律师");

	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_become_certy_layout;
	}

	@Override
	protected void initView() {
		// A missing extra gives -1, which keeps the submit button visible and clickable.
		fromWhichPage = getIntent().getIntExtra("from", -1);
		// 来源页为0、1、2时隐藏提交按钮
		if (fromWhichPage == 2 || fromWhichPage == 1 || fromWhichPage == 0) {
			View viewById = findViewById(R.id.lv_come_submit);
			viewById.setVisibility(View.GONE);
		} else {
			findViewById(R.id.lv_come_submit).setOnClickListener(this);
		}
		enjoyServiceLstView = (ListView) findViewById(R.id.common_lstv);
	}

	@Override
	protected void initData() {
		mEnjAdapter = new EnjoyServiceAdapter(mContext);
		enjoyServiceLstView.setAdapter(mEnjAdapter);
		// Read in initData, after the click listener is set; it is used only when the button is
		// tapped.
		fromMainPage = getIntent().getBooleanExtra("from_main_page", false);
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		// Returning false reports that no message was handled.
		return false;
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.lv_come_submit:
			if (fromMainPage) {
				Tools.activityJump(mContext, ModifyLowyerInfoActivity.class);
			} else {
				finish();
			}

			break;
		}
	}

	@Override
	public void callActivityResult(int requestCode, int resultCode, Intent data) {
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

}
