/*
 * Form screen that reads a prepay amount, a goal text and a pay amount, wraps them in an Advance
 * and returns it to the caller with result code 101 under the "supervise" extra. onCreate sets up
 * a custom action bar, wires a close view and the save button, then calls initView to look up the
 * three fields. The save handler reads those fields, so it depends on initView having run.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.data.Advance;

public class SuperviseCompileActivity extends Activity  {
	
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	private EditText mEtPrepay;
	private EditText mEtGoal;
	private EditText mEtPay;
	private Button mTitleRight;
	private TextView mTitleCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supervise_compile);
		// Registers this activity with the application object.
		MyApplication.getInstance().addActivity(this);
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// Tapping this action bar view closes the screen without returning a result.
		View ll_actionbar_left = actionBarLayout
				.findViewById(R.id.ll_tenders_actionbar_right);
		ll_actionbar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 保存
				Button btSupervise = (Button) actionBarLayout
						.findViewById(R.id.bt_tenders_title_right);
				btSupervise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// parseInt throws NumberFormatException on an empty or non-numeric field;
						// the screen then stays open with the form as entered.
						int prepay;
						String goal = mEtGoal.getText().toString();
						int pay;
						try {
							prepay = Integer.parseInt(mEtPrepay.getText().toString());
							pay = Integer.parseInt(mEtPay.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						Advance advance = new Advance(prepay, goal, pay);
						Intent intent = new Intent(SuperviseCompileActivity.this, DraftTenderBookActivity.class);
						intent.putExtra("supervise", advance);
						// The caller reads the Advance from the "supervise" extra when the result
						// code is 101.
						setResult(101, intent);
						finish();
					}
				});
		
		// Must run before any tap, since the save handler reads the EditText fields assigned
		// there.
		initView();
	}
	
	public void initView(){
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		// Same button as btSupervise, so only its label is set here.
		mTitleRight.setText("保存");
		
		mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("全流程付款");
		
		mEtPrepay = (EditText) findViewById(R.id.et_supervise_compile_prepay);
		mEtGoal = (EditText) findViewById(R.id.et_supervise_compile_goal);
		mEtPay = (EditText) findViewById(R.id.et_supervise_compile_pay);
		
	}

}
