/*
 * Shows the add-friend entry screen, with one button that opens contact search and one that opens
 * phone contacts. It builds a list of the user's friends' URIs, taken from a "ContactInfo" extra
 * when the caller passes one and otherwise queried from the local database on a background pool.
 * The search screen receives a copy of these URIs. The action bar is hidden when search opens and
 * shown again when this screen resumes.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.config.Constant;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AddFriendActivity extends Activity implements View.OnClickListener {

	private ActionBar actionBar;
	private ArrayList<ContactInfo> friendList = new ArrayList<ContactInfo>(); // 好友列表
	/**
	 * URIs of existing friends. They are filled either on the UI thread or on the database pool,
	 * so reads from onClick take the same lock.
	 */
	private ArrayList<String> friendUriList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);

		initActionBar();
		initView();
		// This cast is unchecked: the extra must be an ArrayList of ContactInfo, or be absent so
		// the database is queried instead.
		friendList = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("ContactInfo");
		if (friendList != null) {
			for (int i = 0; i < friendList.size(); i++) {
				friendUriList.add(friendList.get(i).getUsr_uri());
			}
		} else {
			getContactsFromDB();
		}

	}

	private void getContactsFromDB() {
		// The query runs on the database pool, not the UI thread, holding friendUriList's lock,
		// so opening search meanwhile waits for the whole list.
		Constant.poolDB.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (friendUriList) {
					// friendList is replaced on the pool thread with the current user's contacts
					// from LocalDataManager.
					friendList = LocalDataManager.getInstance(getApplicationContext())
							.queryContactBuddy(AppContext.getCurrentUser().getUid());
					for (int i = 0; i < friendList.size(); i++) {
						friendUriList.add(friendList.get(i).getUsr_uri());
					}
				}
			}
		});
	}

	private void initView() {
		findViewById(R.id.add_friends_search_tv).setOnClickListener(this);
		findViewById(R.id.add_friends_go_phone_contract_tv).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This restores the action bar that onClick hid before starting SearchContactActivity.
		if (!actionBar.isShowing()) {
			actionBar.show();
		}
	}

	// 初始化标题栏
	private void initActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			title.setText("添加朋友");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.add_friends_search_tv:
			if (actionBar.isShowing()) {
				actionBar.hide();
			}
			intent.setClass(this, SearchContactActivity.class);
			synchronized (friendUriList) {
				// The list is copied under the lock, so the search screen gets a snapshot that is
				// not changed by the background query.
				intent.putStringArrayListExtra("friendUriList", new ArrayList<String>(friendUriList));
			}
			startActivity(intent);
			break;
		case R.id.add_friends_go_phone_contract_tv:
			// The phone contacts screen is started without the friend URIs, and the action bar
			// stays visible.
			intent.setClass(this, PhoneContactsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
