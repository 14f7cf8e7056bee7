/*
 * Shows the chat history list in a fragment and keeps it current. A receiver for the chat
 * library's new-message broadcast refreshes the list and stops the broadcast from going further.
 * Tapping a one-to-one conversation or a group opens the group chat screen with the user name or
 * group id, and command 30 from the fragment opens the history search. The receiver lives from
 * initialize until onDestroy.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.velvato.exp.R;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.fragment.ChatAllHistoryFragment;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.data.ChatGroupInfo;

public class ChatHistoryActivity extends FragmentActivity implements IChatHistoryActivity {

	private ChatAllHistoryFragment hisFragment;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);

		MyApplication.getInstance().addActivity(this);

		initializeActionBar();

		initialize();
	}

	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone);

		View view = actionBar.getCustomView();
		TextView title = (TextView) view.findViewById(R.id.action_title);
		title.setText(R.string.chat_history);

		View actionLeft = view.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		View actionRight = view.findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters once and clears the field; an exception from unregistering is ignored so
		// destruction goes on.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception localException) {
			}
		}
	}

	private void initialize() {
		try {
			// The fragment is created before the receiver is registered, so onReceive always finds
			// it set.
			hisFragment = new ChatAllHistoryFragment();
			// 注册一个接收消息的BroadcastReceiver
			registerMsgReceiver();
			showChatHistoryView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		finish();
	}
	
	/**
	 * 注册广播监听新消息
	 */
	private void registerMsgReceiver() {
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 places this receiver within the ordered broadcast; receivers of lower
		// priority run after it and, because onReceive aborts, never get the message.
		intentFilter.setPriority(3);
		registerReceiver(receiver, intentFilter);
	}

	private void goChatHistorySearchActivity() {
		Intent intent = new Intent(this, ChatHistorySearchActivity.class);
		startActivity(intent);
	}

	private void showChatHistoryView() {
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, hisFragment).show(hisFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChatItemClick(EMConversation emConversation) {
		String username = emConversation.getUserName();
		IntentUtils.goGroupChatActivity(this, username);
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo chatGroupInfo) {
		IntentUtils.goGroupChatActivity(this, chatGroupInfo.getGroupId());
	}

	@Override
	public void onCommand(int commandId, Intent data) {
		switch (commandId) {
		// 搜索聊天记录
		case 30:
			goChatHistorySearchActivity();
			break;
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// abortBroadcast takes effect only when the broadcast is ordered.
			hisFragment.refresh();
			// 终止广播，不再向后传递
			abortBroadcast();
		}
	}
}
