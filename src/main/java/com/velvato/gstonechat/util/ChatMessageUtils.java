/*
 * Factories for outgoing chat text messages, plus small helpers that adjust or serialize an
 * EMMessage; system messages are text messages tagged with the mt attribute.
 */
package com.velvato.gstonechat.util;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageUtils {

	public static EMMessage makeTextMessage(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		return message;
	}

	/**
	 * 系统消息（mt为20）
	 */
	public static EMMessage makeSystemMessage(String text) {
		EMMessage message = makeTextMessage(text);
		message.setAttribute("mt", 20);
		return message;
	}

	/**
	 * 发给服务器的消息，与群消息列表中的一条消息格式相同
	 */
	public static JSONObject toJSONObject(EMMessage message) throws JSONException {
		// Parses the message's toString output, and throws JSONException if that text is not a
		// JSON object.
		return new JSONObject(message.toString());
	}

	/**
	 * 标记为已读、发送成功
	 */
	public static void setMessageReadAndStatus(EMMessage message) {
		message.setUnread(false);
		message.status = EMMessage.Status.SUCCESS;
	}
}
