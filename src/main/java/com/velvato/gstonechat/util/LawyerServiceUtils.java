/*
 * Builds service-offer and card messages as text messages whose meaning rides in short attributes,
 * with mt selecting the kind. Coupons and vouchers share makeCardMessage, which adds the
 * recipient, amount, start and end times, and note.
 */
package com.velvato.gstonechat.util;

import android.content.Context;

import com.easemob.chat.EMMessage;

/**
 * 律师在会话中发出的收费窗口、优惠卡和代金券消息
 */
public class LawyerServiceUtils {

	/**
	 * 案件代理/业务委托（mt为9）
	 */
	public static EMMessage makeRepresentMessage(String caseName, float fee, int payType, String svcName) {
		EMMessage message = ChatMessageUtils.makeTextMessage(svcName);
		message.setAttribute("mt", 9);
		message.setAttribute("cn", caseName);
		// The fee is stored as a string, e.g. 150f becomes "150.0", while mt and pt stay ints, so
		// readers must fetch each attribute with its matching type.
		message.setAttribute("p", String.valueOf(fee));
		message.setAttribute("pt", payType);
		return message;
	}

	/**
	 * 文书起草（mt为8）
	 */
	public static EMMessage makeDrawMessage(String fileName, int days, int days2, float fee, int payType,
			String svcName) {
		EMMessage message = ChatMessageUtils.makeTextMessage(svcName);
		message.setAttribute("mt", 8);
		message.setAttribute("fn", fileName);
		message.setAttribute("d1", days);
		message.setAttribute("d2", days2);
		message.setAttribute("p", String.valueOf(fee));
		message.setAttribute("pt", payType);
		return message;
	}

	/**
	 * 优惠卡（mt为13，t为1）
	 */
	public static EMMessage makeCouponMessage(Context context, String destUri, String name, int cost,
			int activateFee, int oneTime, long endTime, String note) {
		// The name is both the body text and the "n" attribute.
		EMMessage message = makeCardMessage(name, "1", destUri, cost, endTime, note);
		message.setAttribute("n", name);
		message.setAttribute("af", String.valueOf(activateFee));
		message.setAttribute("ot", String.valueOf(oneTime));
		return message;
	}

	/**
	 * 代金券（mt为13，t为2）
	 */
	public static EMMessage makeVoucherMessage(Context context, String destUri, int cost, long endTime,
			String note) {
		return makeCardMessage("代金券", "2", destUri, cost, endTime, note);
	}

	private static EMMessage makeCardMessage(String text, String type, String destUri, int cost,
			long endTime, String note) {
		EMMessage message = ChatMessageUtils.makeTextMessage(text);
		message.setAttribute("mt", 13);
		message.setAttribute("t", type);
		message.setAttribute("du", destUri);
		// Amounts and times are stored as decimal strings, e.g. a cost of 50 becomes "50".
		message.setAttribute("c", String.valueOf(cost));
		// st is the creation time in milliseconds, fixed when the message is built.
		message.setAttribute("st", String.valueOf(System.currentTimeMillis()));
		message.setAttribute("et", String.valueOf(endTime));
		message.setAttribute("ne", note);
		return message;
	}
}
