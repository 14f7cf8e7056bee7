/*
 * Shows a voucher's amount, end date and note, read as strings from the intent extras "cost",
 * "endTime" and "Note". The views are filled only after the custom action bar is set up, and its
 * left view finishes the activity.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;

public class VouchersViewActivity extends Activity{

	private String cost;
	private String endTime;
	private String Note;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers_view);
		Intent intent = getIntent();
		cost = intent.getStringExtra("cost");
		endTime = intent.getStringExtra("endTime");
		Note = intent.getStringExtra("Note");
		initActionBar();
		initView();
	}

	private void initView() {
		TextView tv_cost,etime,tv_voucher_note;
		tv_cost = (TextView) findViewById(R.id.tv_voucher_cost);
		etime = (TextView) findViewById(R.id.tv_enddate);
		tv_voucher_note = (TextView) findViewById(R.id.tv_voucher_note);
		
		tv_cost.setText(cost);
		etime.setText(endTime);
		tv_voucher_note.setText(Note);
		
	}

	private void initActionBar() {
		
		ActionBar bar = getActionBar();
		// Setting DISPLAY_SHOW_CUSTOM alone clears the home and title flags, so only the custom
		// view shows.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);
		View customView = bar.getCustomView();
		((TextView)customView.findViewById(R.id.action_title)).setText(R.string.voucher_view);
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)customView.findViewById(R.id.action_right)).setVisibility(View.GONE);
	}
}
