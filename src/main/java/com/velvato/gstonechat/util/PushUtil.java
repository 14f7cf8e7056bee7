/*
 * Counts push messages in the analytics service with one event per message, named "push_" plus the
 * message's int attribute "nt", for example "push_3", or "push_0" when the attribute is absent.
 */
package com.velvato.gstonechat.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

public class PushUtil {

	/**
	 * 推送消息统计：按通知类型计数
	 */
	public static void pushStatistics(Context context, EMMessage message) {
		MobclickAgent.onEvent(context, "push_" + message.getIntAttribute("nt", 0));
	}
}
