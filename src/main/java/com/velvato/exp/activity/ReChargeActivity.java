/*
 * Collects a recharge amount and one of two payment methods, then starts payment through
 * PaymentHelper with a filled-in PaymentParameter. The two checkboxes act as a radio pair through
 * onClick, which keeps payModle, isAlipayPay and isWXPay in step with the checked box. The charge
 * button reads these fields, checks amount and method, and calls helper.pay. A successful payment
 * moves on to PaymentResultWaittingActivity with the trade number. If a pay password is needed,
 * CreatePayPwdActivity opens instead, and both paths finish this screen.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.pay.PayResultCallback;
import com.velvato.common.pay.PaymentHelper;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.IEditText;
import com.velvato.exp.R;

public class ReChargeActivity extends Activity implements OnClickListener {
	public static final String TAG = "ReChargeActivity";

	private CheckBox cbAlipay;
	private CheckBox cbWXPay;
	private boolean isAlipayPay;
	private boolean isWXPay;
	LinearLayout recharge_par;
	private Button btn_charge;
	private IEditText et_input_money;
	/**
	 * Set to 0 when nothing is chosen, 1 for the cb_buyService_alipay box and 2 for
	 * cb_buyService_wx_pay. It is copied into paymentParameter when the button is clicked.
	 */
	private int payModle = 0;
	/**
	 * One instance is reused across clicks. Each click overwrites every field set below, so
	 * earlier values do not carry over.
	 */
	private PaymentParameter paymentParameter = new PaymentParameter();// 支付参数
	private String charge_money;// 充值金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initActionBar();
		TextView tipTv = (TextView) findViewById(R.id.textView3);
		tipTv.setSelected(true);
		recharge_par = (LinearLayout) findViewById(R.id.recharge_par);
		et_input_money = (IEditText) findViewById(R.id.charge_money);
		// Places the cursor after any text the layout already put in the field.
		et_input_money.setSelection(et_input_money.getText().toString().length());
		btn_charge = (Button) findViewById(R.id.btn_charge);
		et_input_money.setWidget(btn_charge);
		btn_charge.setClickable(true);
		btn_charge.setText("充值");
		btn_charge.setBackgroundDrawable(setbg(getApplicationContext(), R.drawable.shape_blue_button_normal,
				R.drawable.shape_blue_button_pressed, R.drawable.shape_blue_button_unenable));
		// 充值
		btn_charge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				charge_money = et_input_money.getText().toString();
				// The checks run in order: missing amount, then no method, then an amount that is
				// not above zero. For example, "0" shows the zero-amount toast, while "12.5" sets
				// the fee to 12.5.
				if (!(charge_money == null || charge_money.equals(""))) {
					if (!isAlipayPay && !isWXPay) {
                        ToastUtils.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT);
					} else if (Float.parseFloat(charge_money) > 0) {
						PaymentHelper helper = PaymentHelper.getInstance();
						paymentParameter.setPayMod(payModle);
						paymentParameter.setFee(Float.parseFloat(charge_money));
						paymentParameter.setTradeType(88);// 充值
						paymentParameter.setDestinationType(2); // 用户
						paymentParameter.setDescription("充值");
						paymentParameter.setServiceName("账户充值");
						// The destination is the current user's uid, so the recharge goes to the
						// signed-in account.
						paymentParameter.setDestinationID(AppContext.getCurrentUser().getUid());
						helper.pay(ReChargeActivity.this, paymentParameter, new PayResultCallback() {

							@Override
							public void onSuccess(String tradeNum) {
								Intent intent = new Intent(ReChargeActivity.this, PaymentResultWaittingActivity.class);
								intent.putExtra("tradeNum", tradeNum);
								startActivity(intent);
								// Finishing here means Back from the waiting screen skips this
								// form.
								finish();
							}

							@Override
							public void onFailure(int resultCode) {

							}

							@Override
							public void onNeedSetPayPassword() {
                                Intent intent = new Intent(ReChargeActivity.this, CreatePayPwdActivity.class);
                                startActivity(intent);
                                finish();
                            }
						});
					} else {
						ToastUtils.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT);
					}

				} else {
					ToastUtils.makeText(ReChargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT);
				}

			}
		});

		cbAlipay = (CheckBox) findViewById(R.id.cb_buyService_alipay);
		cbWXPay = (CheckBox) findViewById(R.id.cb_buyService_wx_pay);
		cbAlipay.setOnClickListener(this);
		cbWXPay.setOnClickListener(this);
		// The starting mode follows the layout's checked state. If both boxes start checked, the
		// first one wins.
		if (cbAlipay.isChecked()) {
			payModle = 1;
			isAlipayPay = true;
		} else if (cbWXPay.isChecked()) {
			payModle = 2;
			isWXPay = true;
		}

	}

	/**
	 * Package checked through Util.checkApkExist before the second payment method can be chosen.
	 */
	private static final String packageName = "com.tencent.mm";

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText("账户充值");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 动态设置按钮背景
	 */
	@SuppressWarnings("deprecation")
	public StateListDrawable setbg(Context context, int IdNormal, int IdPressed, int IdUnEnable) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = context.getResources().getDrawable(IdNormal);
		Drawable pressed = context.getResources().getDrawable(IdPressed);
		Drawable unEnable = context.getResources().getDrawable(IdUnEnable);
		// StateListDrawable uses the first state set that matches. So the pressed state must come
		// before disabled, and the empty set, which matches any state, must come last.
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// A negated attribute matches views that are not enabled.
		bg.addState(new int[] { -android.R.attr.state_enabled }, unEnable);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cb_buyService_alipay:
			isAlipayPay = true;
			isWXPay = false;
			cbWXPay.setChecked(false);
			// Both boxes are cleared and the tapped one is checked again. So exactly one ends up
			// checked, and tapping the selected box again cannot clear the selection.
			cbAlipay.setChecked(false);
			payModle = 1;
			if (!cbAlipay.isChecked()) {
				cbAlipay.setChecked(true);
			}
			break;
		case R.id.cb_buyService_wx_pay:
			if (Util.checkApkExist(this, packageName)) {
				isAlipayPay = false;
				isWXPay = true;
				cbWXPay.setChecked(false);
				cbAlipay.setChecked(false);
				payModle = 2;
				if (!cbWXPay.isChecked()) {
					cbWXPay.setChecked(true);
				}
			} else {
				// Without the app, the box this tap toggled is unchecked again and the flags stay
				// as they were, so any earlier choice of the other method still applies.
				cbWXPay.setChecked(false);
				ToastUtils.makeText(this, "您未安装微信");
			}
			break;
		}

	}

}
