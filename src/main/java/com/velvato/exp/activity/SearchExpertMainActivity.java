/*
 * Hosts SearchExpertsFragment as the main expert-search screen by filling in the BaseActivity
 * layout and navigation hooks. initView places the fragment in the container, and resetNavigation
 * sets the title and shows the right button. handleOnclick matches that button's id and opens
 * SearchExpertActivity for keyword search.
 */
package com.velvato.exp.activity;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velvato.exp.R;
import com.velvato.exp.fragment.SearchExpertsFragment;
import com.velvato.exp.utils.Tools;

public class SearchExpertMainActivity extends BaseActivity{

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_serch_exp_main_layout;
	}

	@Override
	protected void initView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		SearchExpertsFragment fragment = new SearchExpertsFragment();
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
	
	@Override
	public void resetNavigation() {
		centralTitle.setText("查找专家");
		rightBtn.setVisibility(View.VISIBLE);		
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_custom_right_imageButton:
			Tools.activityJump(mContext, SearchExpertActivity.class, false);
			break;

		default:
			break;
		}
	}

}
