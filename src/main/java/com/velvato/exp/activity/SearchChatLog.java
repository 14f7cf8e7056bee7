/*
 * Lets the user search the text messages of one chat conversation and jump back into that chat.
 * initData loads the conversation named by the intent's "groupId" extra. Each text change starts
 * beginSearch, which scans the messages on a worker thread and posts the outcome to mHandler.
 * handleSelfMsg runs those posts and acts only on the one tagged with the newest search number.
 * Tapping a match opens the group chat and closes this screen, while Cancel goes to
 * FindChatLogActivity.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ChatLogAdapter;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查找聊天日志
 */
public class SearchChatLog extends BaseActivity {
	private EditText searchEdit;
	private ListView searchatLogLstv;
	/**
	 * Matches of the latest shown search; handleSelfMsg replaces it with each new result list.
	 */
	private List<EMMessage> result;
	/**
	 * All messages of the conversation, loaded once in initData; beginSearch does nothing while
	 * this is null or empty.
	 */
	private List<EMMessage> msgs;

	private ChatLogAdapter chatLogAdapter;
	private EMMessage emMsg;
	private String toChatUser;
	private String chatTitle;
	private String userName;
	/**
	 * Bumped by every search that runs; handler messages carry it in arg1 so late results from
	 * older scans are dropped.
	 */
	private int searchSeq;

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_chat_history_search;
	}

	@Override
	public void resetNavigation() {

	}

	@Override
	protected void initView() {
		searchEdit = (EditText) findViewById(R.id.txtSearch);
		searchatLogLstv = (ListView) findViewById(R.id.common_lstv);
		findViewById(R.id.tvCancel).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		searchEdit.addTextChangedListener(mTextWatcher);
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			toChatUser = mBundle.getString("groupId");
			chatTitle = mBundle.getString("title");
			EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUser);
			if (conversation != null) {
				msgs = conversation.getAllMessages();
				LogUtil.e("JULY", "----------------" + msgs.size());
				LogUtil.e("JULY", "----------------" + toChatUser);
				userName = conversation.getUserName();
				if (msgs == null || msgs.isEmpty()) {
					ToastUtils.makeText(mContext, "暂未取到消息..");
				}
			}
		}

		searchatLogLstv.setOnItemClickListener(mOncClickListener);

		// The value 10 matches no case in handleSelfMsg, so the default branch opens the soft
		// keyboard half a second after setup.
		mHandler.sendEmptyMessageDelayed(10, 500);
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		switch (msg.what) {
		// No match was found. Clearing the text fires afterTextChanged again with an empty key,
		// which is skipped there.
		case -1:
			if (msg.arg1 != searchSeq) {
				break;
			}
			ToastUtils.makeText(mContext, "未查找到该记录!");
			searchEdit.setText("");
			break;
		// Matches arrive in obj; a new adapter is built for each result.
		case 0:
			if (msg.arg1 != searchSeq) {
				break;
			}
			result = (List<EMMessage>) msg.obj;
			chatLogAdapter = new ChatLogAdapter(mContext, result);
			searchatLogLstv.setAdapter(chatLogAdapter);
			break;
		default:
			Tools.openSoftKeyboard(searchEdit);
			break;
		}
		return true;
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("groupId", toChatUser);
			// Goes back to FindChatLogActivity with the same groupId.
			Tools.activityJump(this, FindChatLogActivity.class, true, maps);
			break;

		default:
			break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			String key = s.toString();
			if (!Tools.isEmpty(key)) {
				beginSearch(key);
			}
		}
	};

	public void beginSearch(final String key) {
		if (msgs != null && !msgs.isEmpty()) {
			if (result == null) {
				result = new ArrayList<EMMessage>();
			}
			// Each scan fills its own list; only the latest search is shown.
			final int seq = ++searchSeq;
			new Thread() {
				public void run() {
					final List<EMMessage> found = new ArrayList<EMMessage>();
					for (int i = 0; i < msgs.size(); i++) {
						EMMessage emMsg = msgs.get(i);
						MessageBody body = emMsg.getBody();
						// Only text bodies are checked, with a case-sensitive substring test.
						if (body instanceof TextMessageBody && ((TextMessageBody) body).getMessage().contains(key)) {
							found.add(emMsg);
						}
					}
					if (found.isEmpty()) {
						mHandler.obtainMessage(-1, seq, 0).sendToTarget();
					} else {
						mHandler.obtainMessage(0, seq, 0, found).sendToTarget();
					}
				};
			}.start();
		}
	}

	AdapterView.OnItemClickListener mOncClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			emMsg = null;
			emMsg = (EMMessage) parent.getItemAtPosition(position);
			// The tapped message only has to be non-null; the chat is opened by userName and
			// chatTitle, not by the message.
			if (!TextUtils.isEmpty(toChatUser) && emMsg != null) {
				LogUtil.e("JULY", "chatTitle:===" + chatTitle);
				IntentUtils.goGroupChatActivity((Activity)mContext, userName, chatTitle);
				finish();
			}
		};
	};
}
