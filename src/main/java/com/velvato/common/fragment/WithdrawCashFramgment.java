/*
 * Shows the progress of one cash withdrawal, looked up by its trade number. onCreateView inflates
 * the layout and keeps references to its views. onActivityCreated runs after that, reads the
 * "tradeNum" argument and asks the server for the detail only when the number is non-empty. A
 * successful JSON reply goes to handleData, which fills in the times, the amount and the status
 * texts, then fades in one, two or three phase views depending on the status code. A failed
 * request only shows a toast with the error code's description.
 */
package com.velvato.common.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WithdrawCashFramgment extends Fragment {

	private TextView tvCashAmount;
	private TextView tvApplyTime;
	private TextView tvAuditTime;
	private TextView tvAuditStatus;
	private TextView tvResultTime;
	private TextView tvResultRender;
	private TextView tvReason;
	private RelativeLayout withDrawPhaseTwo;
	private RelativeLayout withDrawPahseThree;
	private View withDrawPhaseOne;
	/**
	 * Extra view made visible only when the withdrawal has reached a final result, status 0 or 2.
	 */
	private View v;
	private RadioButton rbAudit;
	public OnWithdrawCashStateListener mCashStateListener;
	private String TAG = WithdrawCashFramgment.class.getSimpleName();
	/**
	 * Length in milliseconds given to every fade animation in the set built by handleData.
	 */
	private int DURATION_TIME = 2000;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View withDrawCashView = inflater.inflate(
				R.layout.fragment_withdraw_cash, container, false);
		tvCashAmount = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_amount);
		tvApplyTime = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_apply_time_tv);
		tvAuditTime = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_audit_time_tv);
		tvAuditStatus = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_audit_status_tv);
		tvResultTime = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_result_time_tv);
		tvResultRender = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_status_tv);
		tvReason = (TextView) withDrawCashView
				.findViewById(R.id.withdraw_cash_reason_tv);
		withDrawPhaseTwo = (RelativeLayout) withDrawCashView
				.findViewById(R.id.withdraw_cash_phase_two);
		withDrawPahseThree = (RelativeLayout) withDrawCashView
				.findViewById(R.id.withdraw_cash_phase_three);
		withDrawPhaseOne = withDrawCashView
				.findViewById(R.id.with_draw_phase_one);
		v = withDrawCashView.findViewById(R.id.withdraw_cash_view);
		rbAudit = (RadioButton) withDrawCashView
				.findViewById(R.id.withdraw_cash_audit_rb);
		return withDrawCashView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must have been set by whoever created the fragment, because without a
		// Bundle this call throws; an empty or missing trade number leaves the layout untouched.
		String netId = getArguments().getString("tradeNum");
		if (!TextUtils.isEmpty(netId)) {
			getBalanceDetails(netId);
		}
	}

	/**
	 * 获取余额明细
	 **/
	private void getBalanceDetails(String netId) {
		String url = Config.getBalanceDetailUrl(netId);
		LogUtil.e("getBalanceDetailUrl", url);
		try {
			GStoneHttpClient.create(true).get(getActivity(), url,
					new IJSONCallback() {

						@Override
						public void onSuccess(org.json.JSONObject json) {
							// handleData writes into the views cached by onCreateView, which has
							// already run by the time this reply arrives.
							handleData(json);
						}

						@Override
						public void onFailure(int code, String description) {
							// The fragment may have been detached before the reply arrives, and a
							// Toast needs a live Context, so the error is dropped in that case.
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(
									getActivity(),
									ErrorCode.getErrorCodeDescription(code),
									Toast.LENGTH_SHORT).show();
						}

					}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void handleData(JSONObject json) {
		LogUtil.e(TAG, "json=" + json);
		// A missing "ts" gives -1, and the else branch below handles that exactly like status 1.
		int status = json.optInt("ts", -1);
		// Missing times default to 0, so the labels then show the epoch instant in the device's
		// time zone.
		long dealDate = json.optLong("td");
		long payDate = json.optLong("pd");
		String failReason = json.optString("fr");
		String tradeNum = json.optString("tn");
		// A missing "fee" gives NaN, which BigDecimal.valueOf rejects, so the amount is left as laid out.
		Double fee = json.optDouble("fee");
		// The apply and audit labels both use "td"; the pattern does not zero-pad, so 9:05:03
		// prints as 9:5:3.
		tvApplyTime.setText(new SimpleDateFormat("yyyy-MM-dd H:m:s")
				.format(new Date(dealDate)));
		tvAuditTime.setText(new SimpleDateFormat("yyyy-MM-dd H:m:s")
				.format(new Date(dealDate)));
		tvResultTime.setText(new SimpleDateFormat("yyyy-MM-dd H:m:s")
				.format(new Date(payDate)));
		// stripTrailingZeros followed by toPlainString trims the amount, so 100.50 shows as 100.5
		// and 100.0 shows as 100, not 1E+2.
		if (!fee.isNaN()) {
			tvCashAmount.setText("￥"
					+ BigDecimal.valueOf(fee).stripTrailingZeros().toPlainString());
		}
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator wDrawPhaseThrAnim = ObjectAnimator.ofFloat(
				withDrawPahseThree, "alpha", 0f, 1f);
		ObjectAnimator wDrawPhaseTwoAnim = ObjectAnimator.ofFloat(
				withDrawPhaseTwo, "alpha", 0f, 1f);
		ObjectAnimator wDrawPhaseOneAnim = ObjectAnimator.ofFloat(
				withDrawPhaseOne, "alpha", 0f, 1f);
		// Setting the duration on the set overrides each child's own duration, so every fade lasts
		// DURATION_TIME.
		animSet.setInterpolator(new LinearInterpolator());
		animSet.setDuration(DURATION_TIME);
		if (status > -1) {
			switch (status) {
			// Status 0 is a paid-out withdrawal: the audit step is marked done, the result is
			// shown in green with the trade number, and all three phases fade in.
			case 0:
				tvAuditStatus.setText("审核通过");
				rbAudit.setChecked(true);
				tvResultRender.setText("提现成功");
				tvResultRender.setTextColor(Color.parseColor("#39d167"));
				tvReason.setText("如有疑问，请致电支付宝客服，使用交易号" + tradeNum
						+ "查询资金是否到账");
				v.setVisibility(View.VISIBLE);
				animSet.playTogether(wDrawPhaseOneAnim, wDrawPhaseTwoAnim,
						wDrawPhaseThrAnim);
				break;
			// Status 1 fades in only the first two phases and changes no text.
			case 1:
				LogUtil.e(TAG, "two -=phase............");
				animSet.play(wDrawPhaseOneAnim).with(wDrawPhaseTwoAnim);
				break;
			// Status 2 is a failed payout: the audit step is marked passed, the result text
			// carries the server's "fr" reason, the default text color is kept, and all three
			// phases fade in.
			case 2:
				tvAuditStatus.setText("审核通过");
				rbAudit.setChecked(true);
				tvResultRender.setText("提现失败");
				tvReason.setText("失败原因：" + failReason);
				v.setVisibility(View.VISIBLE);
				animSet.playTogether(wDrawPhaseOneAnim, wDrawPhaseTwoAnim,
						wDrawPhaseThrAnim);
				break;

			// Any status above 2 changes no text and adds no animation to the set.
			default:
				break;
			}
		} else {
			LogUtil.e(TAG, "two -=phase............");
			animSet.play(wDrawPhaseOneAnim).with(wDrawPhaseTwoAnim);
		}
		if (!animSet.isRunning()) {
			LogUtil.e(TAG, "run anim............................");
			animSet.start();
		}
	}

	/**
	 * Callback type for reporting a withdrawal state by position; the public field
	 * mCashStateListener holds one.
	 */
	public interface OnWithdrawCashStateListener {
		void OnWithdrawCashState(int position);
	}
}
