/*
 * Hosts the conversation list used to forward content to a group: the base activity's hooks
 * inflate a container layout, title the screen for choosing a conversation, and add
 * ChatAllGroupForwardFragment into it, with the left button closing the screen.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.exp.R;
import com.velvato.exp.fragment.ChatAllGroupForwardFragment;

/**
* 描    述： 群组转发第一级页面
*/

public class ChatAllGroupActivity extends GStoneBaseActivity{
	
	private ChatAllGroupForwardFragment mChatAllGroupForwardFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_contain_fragment, null);
	}

	@Override
	protected void initView() {
		setTitle("选择会话");
		setLeftDrawable(R.drawable.back);
	}

	@Override
	protected void initData() {
		mChatAllGroupForwardFragment = new ChatAllGroupForwardFragment();
		showContentyView();
	}
	

	/**
	 * Adds the fragment to fragment_container and commits. Any exception from the transaction is
	 * printed, and the screen then stays empty.
	 */
	private void showContentyView() {
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, mChatAllGroupForwardFragment)
			.show(mChatAllGroupForwardFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
