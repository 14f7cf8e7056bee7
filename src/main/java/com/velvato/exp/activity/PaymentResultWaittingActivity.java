/*
 * Polls the server for one trade's status after payment and shows success, failure or an error
 * text. initData sends the first query. A status of 1 schedules mQueryTask on mHandler to query
 * again after QUERY_INTERVAL. Polling continues until a final status arrives, a request fails, or
 * onDestroy removes the pending task.
 */
package com.velvato.exp.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.exp.R;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 支付后等待结果：轮询"tradeNum"这笔交易的状态（ts：0 成功，1 处理中，其他 失败）
 */
public class PaymentResultWaittingActivity extends BaseActivity {
	/**
	 * Delay between polls, in milliseconds.
	 */
	private static final int QUERY_INTERVAL = 2000;

	private TextView mStatusTv;
	private String mTradeNum;
	private Runnable mQueryTask = new Runnable() {

		@Override
		public void run() {
			queryTradeStatus();
		}
	};

	@Override
	public void resetNavigation() {
		centralTitle.setText("支付结果");
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_payment_result_waitting;
	}

	@Override
	protected void initView() {
		mTradeNum = getIntent().getStringExtra("tradeNum");
		mStatusTv = (TextView) findViewById(R.id.payment_result_status_tv);
		((TextView) findViewById(R.id.payment_result_trade_num_tv)).setText("交易号：" + mTradeNum);
		findViewById(R.id.payment_result_done_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		queryTradeStatus();
	}

	private void queryTradeStatus() {
		try {
			GStoneHttpClient.create(true).get(this, Config.getTradeStatusUrl(mTradeNum), new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// A missing ts reads as -1, so it counts as a failure, like any value other
					// than 0 or 1.
					int status = json.optInt("ts", -1);
					if (status == 0) {
						mStatusTv.setText("支付成功");
					} else if (status == 1) {
						// Only this branch keeps polling, and each reply schedules at most one
						// further query.
						mHandler.postDelayed(mQueryTask, QUERY_INTERVAL);
					} else {
						mStatusTv.setText("支付失败");
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// A failed request shows the error text and stops polling, since nothing is
					// rescheduled.
					mStatusTv.setText(ErrorCode.getErrorCodeDescription(code));
				}
			});
		} catch (MalformedURLException e) {
			// A malformed URL ends polling with only a stack trace; the status text is left
			// unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void handleOnclick(View v) {
		if (v.getId() == R.id.payment_result_done_btn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a scheduled query so that no new request starts after the screen is gone.
		mHandler.removeCallbacks(mQueryTask);
		super.onDestroy();
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
