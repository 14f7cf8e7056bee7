/*
 * A vertical layout that shows one balance-detail record. It reads the record passed in the
 * hosting Activity's intent under "balance_details", requests the full details by trade number,
 * and fills the inflated text views from the JSON reply. init runs in every constructor, and when
 * the view is inflated from XML, onFinishInflate then looks up the children and starts the
 * request. The view starts fully transparent and fades in over DURATION_TIME after a success,
 * after either failure callback and after a malformed URL, so it shows whatever the outcome.
 */
package com.velvato.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.BalanceType;
import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class IncomeDetailView extends LinearLayout implements BalanceType {
	private static final String TAG = IncomeDetailView.class.getSimpleName();
	private TextView balanceTv, remarkTv, typeTv, payWay, timeTv, incomeTv;
	private TextView incomeIndicator;// 收入/支出
	private View payWayLayout;
	/**
	 * Cast from the constructor's Context, so the view must be created with an Activity context;
	 * any other Context type throws ClassCastException in init.
	 */
	Activity mContext;
	/**
	 * This instance is replaced in init by the bean taken from the intent extra.
	 */
	private BalanceDetailsBean blncDetlBean = new BalanceDetailsBean();
	private Intent iIntent;
	// 渐显动画时间为2秒
	private int DURATION_TIME = 2000;
	/**
	 * Stays -1 when no current user exists, so none of the userType checks in onSuccess match.
	 */
	private int userType = -1;

	private void init(Context context) {
		mContext = (Activity) context;
		AppUser currentUser = AppContext.getCurrentUser();
		if (currentUser != null) {
			userType = currentUser.getUserType();
		}
		iIntent = mContext.getIntent();
		blncDetlBean = (BalanceDetailsBean) iIntent
				.getSerializableExtra("balance_details");
		setOrientation(VERTICAL);
		// Starts invisible; the fade-in in initData's callbacks brings alpha to 1.
		setAlpha(0);
		// Inflates the detail layout with this view as parent, so the findViewById calls in
		// initView search these children.
		inflate(context, R.layout.balance_details_info, this);
	}

	public IncomeDetailView(Context context) {
		super(context);
		init(context);
	}

	public IncomeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IncomeDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs after inflation, so the children exist when initView looks them up and initData fills
	 * them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		initData();
	}

	private void initView() {
		typeTv = (TextView) findViewById(R.id.tv_type);
		timeTv = (TextView) findViewById(R.id.tv_time);
		balanceTv = (TextView) findViewById(R.id.tv_balance);
		remarkTv = (TextView) findViewById(R.id.tv_remarks);
		incomeTv = (TextView) findViewById(R.id.tv_income);
		payWay = (TextView) findViewById(R.id.tv_pay_way);
		incomeIndicator = (TextView) findViewById(R.id.income_tv_tip);
		payWayLayout = findViewById(R.id.pay_way_laout);
	}

	private void initData() {
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		// The trade number from the intent bean is joined with "&" as the tn parameter, so the
		// configured URL is expected to carry a query string already.
		String url = Config.getBanlanceDetlUrl() + "&" + "tn=" + blncDetlBean.tradeNo;
		Log.e(TAG, "url=" + url);
		try {
			// balanceType 1 shows the payment-method row at once, before the reply arrives.
			if (blncDetlBean.balanceType == 1) {
				payWayLayout.setVisibility(View.VISIBLE);
			}

			client.get(mContext, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.e(TAG, "json=" + json);
					animate().alpha(1f).setDuration(DURATION_TIME).start();
					// Only result code 1000 fills the views; any other code leaves them unset, but
					// the view still fades in.
					if (json.optInt("c") == 1000) {
						blncDetlBean.fee = json.optDouble("fee");
						blncDetlBean.billId = json.optInt("bId");
						blncDetlBean.timesTamp = json.optLong("td");
						blncDetlBean.balance = json.optDouble("b");
						blncDetlBean.tradeNo = json.optString("tn");
						blncDetlBean.payType = json.optInt("pt");
						blncDetlBean.remark = json.optString("bak");
						blncDetlBean.payDate = json.optLong("pd");
						blncDetlBean.tradeStatus = json.optString("ts");
						typeTv.setText(Util
								.obtainBalanceType2Str(blncDetlBean.balanceType));
						remarkTv.setText(blncDetlBean.remark);
						remarkTv.setSelected(true);
						if (blncDetlBean.balanceType == 1) { // 该类型需要显示打款的支付方式
							if (payWayLayout.getVisibility() == View.GONE) {
								payWayLayout.setVisibility(View.VISIBLE);
							}
						} else if (blncDetlBean.balanceType == 3) {
							// For balanceType 3, user type 1 gets income or expense from the
							// intent bean's isIncome flag, which the reply does not update; any
							// other user type sees income.
							if (userType == 1) {
								if (blncDetlBean.isIncome) {
									incomeIndicator.setText("收\t\u3000\u3000入");
								} else {
									incomeIndicator.setText("支\t\u3000\u3000出");
								}
							}else{
								incomeIndicator.setText("收\t\u3000\u3000入");
							}
						} else if (blncDetlBean.balanceType == 4
								&& userType == 0) {
							// balanceType 4 is labelled as expense only for user type 0; other
							// users keep the layout's default label.
							incomeIndicator.setText("支\t\u3000\u3000出");
						}
						payWay.setText(Util
								.obtainPayType2Str(blncDetlBean.payType));
						// Amounts show a fullwidth yen sign and two decimals; for example, a fee
						// of 12.5 shows as ￥12.50.
						incomeTv.setText("\uffe5"
								+ String.format("%.2f", blncDetlBean.fee));
						timeTv.setText(FriendDateFormat.formatTime(
								blncDetlBean.timesTamp,
								2));
						balanceTv.setText("\uffe5"
								+ String.format("%.2f", blncDetlBean.balance));
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mContext,
							ErrorCode.getErrorCodeDescription(code));
					animate().alpha(1f).setDuration(DURATION_TIME).start();
				}

				@Override
				public void onFailure() {
					super.onFailure();
					animate().alpha(1f).setDuration(DURATION_TIME).start();
				}
			}, true);
		} catch (MalformedURLException e1) {
			// Even when the URL is rejected, the view fades in so it does not stay invisible.
			e1.printStackTrace();
			animate().alpha(1f).setDuration(DURATION_TIME).start();
		}
	}
}
