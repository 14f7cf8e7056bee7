/*
 * Host contract that receives the chat message whose notification item was tapped.
 */
package com.velvato.gstonechat;

import com.easemob.chat.EMMessage;

public interface IChatNotificationActivity {
	void onChatItemClick(EMMessage message);
}
