/*
 * Hosts a VelvaToCircleFeedListFragment in TYPE_MINE mode for the user described by the intent
 * extras, with the action bar hidden.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velvato.exp.R;

/**
 * 某个用户的绿石圈动态（"uri"、"name"、"head_path"、"is_certified"、"fromWhere"）
 */
public class MyVelvaToCircleActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_velva_to_circle);
		// 列表自带返回键和个人头部
		getActionBar().hide();
		// Runs only on first creation. After recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second copy in the container.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			VelvaToCircleFeedListFragment fragment = VelvaToCircleFeedListFragment.newInstance(
					VelvaToCircleFeedListFragment.TYPE_MINE, intent.getStringExtra("uri"),
					intent.getStringExtra("name"), intent.getStringExtra("head_path"),
					intent.getBooleanExtra("is_certified", false), intent.getIntExtra("fromWhere", -1));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.my_velva_to_circle_container, fragment).commit();
		}
	}
}
