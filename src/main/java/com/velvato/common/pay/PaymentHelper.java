/*
 * Runs a payment in two steps. It first posts the order fields to the trade URL. On a reply, it
 * passes the returned trade number and the fee to PaySdk.pay and reports the outcome through
 * PayResultCallback. Server errors and local exceptions also end in onFailure.
 */
package com.velvato.common.pay;

import android.app.Activity;

import com.velvato.common.config.Config;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.stubs.pay.PaySdk;

import org.json.JSONObject;

/**
 * 支付：先在服务器下单（Trade.do）得到交易号，再交给支付宝/微信支付
 */
public class PaymentHelper {
	private static PaymentHelper instance;

	/**
	 * Lazily created once; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized PaymentHelper getInstance() {
		if (instance == null) {
			instance = new PaymentHelper();
		}
		return instance;
	}

	public void pay(final Activity activity, final PaymentParameter param,
			final PayResultCallback callback) {
		try {
			JSONObject json = new JSONObject();
			// Only these six fields are sent, under short keys that the server side must match.
			json.put("t", param.getTradeType());
			json.put("p", param.getPayMod());
			json.put("dt", param.getDestinationType());
			json.put("di", param.getDestinationID());
			json.put("f", param.getFee());
			json.put("d", param.getDescription());
			GStoneHttpClient.create(true).post(activity, Config.getTradeUrl(), json, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// optString yields an empty string when tn is missing, and that value still
					// goes to PaySdk.
					String tradeNum = response.optString("tn");
					int result = PaySdk.pay(activity, param.getPayMod(), tradeNum, param.getFee());
					if (result == PaySdk.PAID) {
						callback.onSuccess(tradeNum);
					} else {
						ToastUtils.makeText(activity, "支付未完成");
						callback.onFailure(result);
					}
				}

				@Override
				public void onFailure(int errorNo, String errorInfo) {
					// Server-side failures forward the server's errorNo unchanged.
					callback.onFailure(errorNo);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a local failure, such as a JSON or request setup exception, as distinct
			// from a server errorNo.
			callback.onFailure(-1);
		}
	}
}
