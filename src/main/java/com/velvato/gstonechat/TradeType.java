/*
 * Trade codes and their display labels, plus the text shown for a trade notification.
 */
package com.velvato.gstonechat;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 交易类型
 */
public class TradeType {
	public static final int TRANSFER = 4;
	public static final int SERVICE = 6;
	public static final int COUPON = 14;
	public static final int RECHARGE = 88;
	public static final int OTHER_SERVICE = 99;

	public static String getTradeTypeName(Context context, int tradeType) {
		switch (tradeType) {
		case TRANSFER:
			return "转账";
		case SERVICE:
		// Both service codes share one label, and any unlisted code falls back to a generic label.
		case OTHER_SERVICE:
			return "服务费";
		case COUPON:
			return "优惠卡";
		case RECHARGE:
			return "充值";
		default:
			return "交易提醒";
		}
	}

	/**
	 * 交易通知的内容即消息正文
	 */
	public static CharSequence formatNotificationMessage(Context context, int tradeType, EMMessage message) {
		// The message body must be a TextMessageBody; any other body makes this cast throw.
		return ((TextMessageBody) message.getBody()).getMessage();
	}
}
