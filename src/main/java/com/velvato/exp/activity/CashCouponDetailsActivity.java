/*
 * Shows the details of one discount card (type 1) or voucher (type 2), loaded from the server by
 * coupon id. The coupon id, type and a list index all come from the launching intent. initView
 * first sets the type-specific background and visibility, then the asynchronous reply fills the
 * texts in handleDate. If the reply marks the coupon activated, leaving by the back key or the
 * action bar's left button returns RESULT_OK to the caller, with the index when one was given.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class CashCouponDetailsActivity extends Activity implements View.OnClickListener{
	private String couponId;
	private TextView tvActivate;
	private LinearLayout llActive;
	private LinearLayout llTitle;
	private TextView tvCostRender;
	private TextView tvTitle;// 标题
	private TextView tvCost;// 面值
	private TextView tvEnd;// 有效时间
	private TextView tvOneCost; // 一次抵价
	private TextView tvItem; // 事项
	private int activateFee;
	private int type;
	private TextView tvRender;
	private TextView tvOutOfDate;
	private String uri;
	/**
	 * -1 means the caller gave no index, and then none is put in the result.
	 */
	private int index;
	/**
	 * Raw ia value, -1 when the reply lacks it; isActivated changes only for 1 or 0.
	 */
	private int isActive;
	private boolean isActivated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_coupon_details);
		couponId = getIntent().getStringExtra("couponId");
		type = getIntent().getIntExtra("type", 0);
		uri = getIntent().getStringExtra("uri");
		index = getIntent().getIntExtra("index",-1);//用于判断点击的是第几条item
		initActionBar();
		initView();
		getCashCouponDetails(couponId);
	}
	
	
	private void initActionBar() {
		android.app.ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View view = actionBar.getCustomView();
			View actionLeft = view.findViewById(R.id.action_left);
			actionLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refreshPage();
					finish();
				}
			});
			TextView tvTitile = (TextView) view.findViewById(R.id.action_title);
			// Any type other than 1 gets the voucher title, while initView changes the layout only
			// for types 1 and 2.
			if(type == 1){
				tvTitile.setText("优惠卡详情");
			}else{
				tvTitile.setText("代金券详情");
			}
		}
	}
	
	private void initView() {
		tvActivate = (TextView) findViewById(R.id.cash_coupon_details_active_tv);
		llActive = (LinearLayout) findViewById(R.id.cash_coupon_details_active_ll);
		
		//背景
		llTitle = (LinearLayout) findViewById(R.id.cash_coupon_details_bg_ll);
		tvCostRender = (TextView) findViewById(R.id.cash_coupon_details_cost_render);
		tvTitle = (TextView) findViewById(R.id.cash_coupon_details_title_tv);
		tvCost = (TextView) findViewById(R.id.cash_coupon_details_cost);
		tvEnd = (TextView) findViewById(R.id.cash_coupon_details_end_tv);
		tvOneCost = (TextView) findViewById(R.id.cash_coupon_details_one_cost_tv);
		tvItem = (TextView) findViewById(R.id.cash_coupon_details_item_tv);
		tvRender = (TextView) findViewById(R.id.cash_coupon_details_render_tv);
		tvOutOfDate = (TextView) findViewById(R.id.cash_coupon_details_end_render_tv);
		//代金券
		if(type == 2){
			llTitle.setBackgroundResource(R.drawable.chit_details_bg);
			tvTitle.setVisibility(View.GONE);
			llActive.setVisibility(View.GONE);
			tvCostRender.setVisibility(View.GONE);
		}
		//优惠卡
		if(type == 1){
			llTitle.setBackgroundResource(R.drawable.cash_coupon_details_bg);
			tvTitle.setVisibility(View.VISIBLE);
			llActive.setVisibility(View.VISIBLE);
			tvCostRender.setVisibility(View.VISIBLE);
		}
	}
	
	private void getCashCouponDetails(String couponId){
		// The coupon id is appended as the ci query parameter.
		String url = "https://service.example/exp/CouponInfo.do?v=2.2.2&ci="+couponId;
		Log.v("url", url);
		//使用异步请求数据
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("cash_coupon_details", json.toString());
					// Runs on the reply; a failure is only logged, so the views keep their layout
					// texts.
					handleDate(json);
				}
				
				@Override
				public void onFailure(int errcode, String message) {
					Log.v("err:", errcode+": "+message);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private void handleDate(JSONObject json){
		// 激活费用
		activateFee = json.optInt("af");
		tvActivate.setText(String.valueOf(activateFee));//激活费用
		//标题
		tvTitle.setText(json.optString("n"));
		tvCost.setText(json.optString("ct"));
		//优惠卷和代金券是否激活
		isActive = json.optInt("ia",-1);
		if(isActive == 1){
			isActivated = true;
		}else if(isActive == 0){
			isActivated = false;
		}
		//优惠卡，激活或未激活
		if(type == 1 && (isActive == 0)){
			tvRender.setText(" (未激活)");
		}else if(type == 1 && (isActive == 1)){
			tvRender.setText(" (已激活)");
		}
		//过期
		long endTime = json.optLong("et");
		long currentTime = System.currentTimeMillis();
		if(endTime < currentTime){
			tvOutOfDate.setText(" (已过期)");
		}
		tvEnd.setText(Util.ts2Date(endTime));
		
		// Vouchers show a plain usage note, while cards add the per-use cap from ot; for example,
		// ot 50 gives a line ending in 不超过50元.
		if(type == 2){
			tvOneCost.setText("在下列事项中折抵服务费用使用");
			tvOneCost.setTextColor(getResources().getColor(R.color.vochers_text));
		}else if(type == 1){
			tvOneCost.setText("在下列事项中折抵服务费用使用，每次/件一次折抵不超过"+json.optInt("ot")+"元");
			tvOneCost.setTextColor(getResources().getColor(R.color.rewar_card_text));
		}
		tvItem.setText(json.optString("ne"));
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void onBackPressed() {
		refreshPage();
		finish();
	}
	
	/**
	 * Sets a result only when the coupon was activated; otherwise the caller gets the default
	 * cancelled result. It must run before finish, which both exit paths do.
	 */
	private void refreshPage(){
		if(isActivated){
			Intent data = new Intent();
			if(index != -1){
				data.putExtra("index", index);
			}
			setResult(RESULT_OK,data);
		}
	}
	
}
