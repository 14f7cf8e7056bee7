/*
 * Menu screen with two entries, both opened through Tools.activityJump. The tender-book entry
 * opens DraftTenderBookActivity and the bids entry opens ContraposeMeBidsActivity. The screen
 * loads no data of its own.
 */
package com.velvato.exp.activity;

import android.os.Message;
import android.view.View;

import com.velvato.exp.R;
import com.velvato.exp.utils.Tools;

/**
 * 项目管理：投标书与收到的投标
 */
public class ProjectManagementActivity extends BaseActivity {

	@Override
	public void resetNavigation() {
		centralTitle.setText("项目管理");
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_project_management;
	}

	@Override
	protected void initView() {
		findViewById(R.id.project_management_tender_book_tv).setOnClickListener(this);
		findViewById(R.id.project_management_bids_tv).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void handleOnclick(View v) {
		// Views with any other id fall through and do nothing.
		switch (v.getId()) {
		case R.id.project_management_tender_book_tv:
			Tools.activityJump(this, DraftTenderBookActivity.class, false);
			break;
		case R.id.project_management_bids_tv:
			Tools.activityJump(this, ContraposeMeBidsActivity.class, false);
			break;
		}
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
