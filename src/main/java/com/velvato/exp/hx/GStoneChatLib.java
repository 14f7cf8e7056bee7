/*
 * Process-wide holder for the chat session. init must be called first: it keeps the application
 * context used by the notice settings and creates the HXNotifierManager. login stores the
 * credentials only after the chat server accepts them, logout clears them, and getIsLogined reads
 * that state.
 */
package com.velvato.exp.hx;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.util.PreferenceUtils;

/**
 * 环信聊天的封装：登录、登出，以及新消息的通知设置。
 */
public class GStoneChatLib {
	private static GStoneChatLib instance;

	private Context context;
	private HXNotifierManager notifier;
	private String userName;
	private String password;

	public static synchronized GStoneChatLib getInstance() {
		if (instance == null) {
			instance = new GStoneChatLib();
		}
		return instance;
	}

	/**
	 * The chat user name is set by a successful login and cleared by logout.
	 */
	public static boolean getIsLogined() {
		return getInstance().userName != null;
	}

	public void init(Context context) {
		// Keeping the application context rather than the passed one means a passed activity is
		// not held by the singleton.
		this.context = context.getApplicationContext();
		EMChat.getInstance().init(this.context);
		notifier = new HXNotifierManager(this.context);
	}

	/**
	 * The callback runs on the main thread.
	 */
	public void login(final String uri, final String md5pwd, final GStoneChatCallback callback) {
		EMChatManager.getInstance().login(uri, md5pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// These fields are set only here, so a failed login leaves any earlier user name
				// and password as they were.
				userName = uri;
				password = md5pwd;
				callback.onSuccess();
			}

			@Override
			public void onError(int code, String message) {
				// The error code and message are dropped, so the caller only learns that the login
				// failed.
				callback.onFail();
			}
		});
	}

	public void logout() {
		EMChatManager.getInstance().logout();
		// The fields are cleared right after the chat logout call, so getIsLogined turns false at
		// once.
		userName = null;
		password = null;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setNoticeSound(boolean sound) {
		PreferenceUtils.getInstance(context).setSettingMsgSound(sound);
	}

	public void setNoticeVibrate(boolean vibrate) {
		PreferenceUtils.getInstance(context).setSettingMsgVibrate(vibrate);
	}

	public HXNotifierManager getNotifier() {
		return notifier;
	}
}
