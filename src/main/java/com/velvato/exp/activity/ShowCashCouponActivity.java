/*
 * Shows a grid of coupons passed in by the caller and opens a detail screen for the tapped one.
 * The list comes from the "cashCouponList" extra and the title from "whichKind". When the detail
 * screen returns RESULT_OK with the grid position it was given, that coupon is marked active and
 * the grid redraws.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.adapter.CashCouponGridViewAdapter;
import com.velvato.exp.data.CashCoupon;

import java.util.ArrayList;

public class ShowCashCouponActivity extends Activity{

	private GridView gv;
	private ArrayList<CashCoupon> arrayList = new ArrayList<CashCoupon>();
	private CashCouponGridViewAdapter adapter;
	// 展示卡券的种类，0，1，2，分典不同的卡卷种类
	private int whichKind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_cash_coupon_list);
		// initView must run before initActionBar, because the title choice reads whichKind, which
		// initView takes from the intent.
		initView();
		initActionBar();
	}
	
	private void initView() {
		// A missing extra gives 0, which selects the combined title.
		whichKind = getIntent().getIntExtra("whichKind", 0);
		gv = (GridView) findViewById(R.id.show_cash_coupon_gv);
		
		// Replaces the empty list from the field initializer with the caller's list, and the
		// adapter is built on it.
		arrayList = (ArrayList<CashCoupon>) getIntent().getSerializableExtra("cashCouponList");
		adapter = new CashCouponGridViewAdapter(ShowCashCouponActivity.this, arrayList);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CashCoupon cashCoupon = adapter.getItem(position);
				Intent intent = new Intent(ShowCashCouponActivity.this, CashCouponDetailsActivity.class);
				intent.putExtra("isActive", cashCoupon.getIs_active());
				// 该代金券的id值
				intent.putExtra("couponId", cashCoupon.getCoupon_id());
				// 该代金券的类型
				intent.putExtra("type", cashCoupon.getType());
				// 该代金券的介绍链接
				intent.putExtra("uri", cashCoupon.getSource_uri());
				// The grid position is passed so the result can identify which item to update.
				intent.putExtra("index", position);
				// onActivityResult does not check request code 0; it relies on the result code and
				// the returned index.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();

		if (actionBar == null) {
			return;
		}
		// Disable the default and enable the custom
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Set the custom ActionBar view
		actionBar.setCustomView(R.layout.actionbar_gstone);
		// getCustomView returns the view inflated from the layout id just set, so its children can
		// be looked up.
		final View customView = actionBar.getCustomView();

		customView.findViewById(R.id.action_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView mTitle = (TextView) customView.findViewById(R.id.action_title);
		// Example: whichKind 2 shows the voucher title, 1 shows the card title, and 0 or any other
		// value shows the combined title.
		if (whichKind == 2) {
			mTitle.setText("代金券");
		} else if (whichKind == 1) {
			mTitle.setText("优惠卡");
		} else {
			mTitle.setText("优惠卡券");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A default of -1 marks a result with no index, and then nothing changes. Example: a
			// result with index 3 sets item 3's is_active to 1 and refreshes the grid.
			int index = data.getIntExtra("index", -1);
			if (index != -1) {
				adapter.getItem(index).setIs_active(1);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
