/*
 * Host contract for a chat-history screen: it receives taps on single or group conversations, plus
 * numbered commands with an Intent payload.
 */
package com.velvato.gstonechat;

import android.content.Intent;

import com.easemob.chat.EMConversation;
import com.velvato.gstonechat.data.ChatGroupInfo;

public interface IChatHistoryActivity {
	void onChatItemClick(EMConversation conversation);

	void onChatGroupItemClick(ChatGroupInfo group);

	void onCommand(int commandId, Intent data);
}
