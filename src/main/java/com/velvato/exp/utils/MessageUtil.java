/*
 * Processes each incoming chat SDK message for the app. handlerNewMessage reads the message's
 * extension attributes ("f", "nt", "u", "pay_mi", "mt") and removes the message from the SDK
 * conversations. By notice type it then updates app settings or contacts and either returns early
 * or goes on. If it goes on, it records a pay order, notifies when the app is in the background,
 * inserts the message into the local database and refreshes the launcher badge through
 * setBadgeCount. Xiaomi devices take a separate notification path.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.common.config.AppConfig;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.BadgeUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.db.MessageOrder;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.gstonechat.data.OrderInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.gstonechat.util.PushUtil;

public class MessageUtil {

	public static final String TAG = "MessageUtil";
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * While false, the Xiaomi branch of setBadgeCount sends nothing; this class only reads it.
	 */
	public static boolean IS_HAS_NEW_NOTICE = false;

	/**
	 * 处理新消息到达的情况
	 * 
	 * @param context
	 * @param message
	 */
	public static void handlerNewMessage(Context context, EMMessage message) {
		// The defaults are: not a demo chat message from the pay service, and notifications
		// enabled.
		handlerNewMessage(context, message, false);
	}

	public static void handlerNewMessage(Context context, EMMessage message, boolean isDemoChatMessageFromPayService) {
		handlerNewMessage(context, message, isDemoChatMessageFromPayService, true);
	}

	/**
	 * 处理新消息到达的情况
	 * 
	 * @param context
	 * @param message
	 * @param isDemoChatMessageFromPayService
	 *            是否为聊天消息
	 */
	public static void handlerNewMessage(Context context, EMMessage message, boolean isDemoChatMessageFromPayService,
			boolean isSendNotify) {
		LocalDataManager daoHelper = LocalDataManager.getInstance(context);
		// 消息统计
		PushUtil.pushStatistics(context, message);
		String fuser = message.getStringAttribute("f", "");
		// Removes the message id from the "admin" conversation and, when a recipient is set, from
		// that recipient's conversation; the message is stored later through insertChatMessage.
		EMConversation adminCon = EMChatManager.getInstance().getConversation("admin");
		adminCon.removeMessage(message.getMsgId());
		// Group id
		if (!TextUtils.isEmpty(message.getTo())) {
			EMConversation chatCon = EMChatManager.getInstance().getConversation(message.getTo());
			chatCon.removeMessage(message.getMsgId());
		}
		ChatMessageUtils.setMessageReadAndStatus(message);

		// Unread by default. When "f" equals the current user's uri, both branches mark the
		// message read and outgoing, whatever the pay-service flag is.
		message.setUnread(true);
		// if f and current usr uri equals and it's chat message;
		if (fuser.equals(AppContext.getCurrentUser().getUri())
				&& isDemoChatMessageFromPayService) {
			message.setUnread(false);
			message.direct = EMMessage.Direct.SEND;
		} else if (fuser.equals(AppContext.getCurrentUser().getUri())) {
			message.setUnread(false);
			message.direct = EMMessage.Direct.SEND;
		}
		// notice_type
		int noticeType = message.getIntAttribute("nt", 0);
		String noticeUri = message.getStringAttribute("u", "");
		String payMsgId = message.getStringAttribute("pay_mi", "");
		int messageType = message.getIntAttribute("mt", 0);

		LogUtil.e(TAG, "message to:" + message.getTo() + " | nt:" + noticeType + " | mt:" + messageType);

		// For mt 20, certain nt values set "group_update" and some are reset to 0. For example, mt
		// 20 with nt 1 sets "group_update", becomes nt 0, skips the early return of the nt 1
		// branch below and is inserted like an ordinary message.
		if (20 == messageType) {// mt:20
			if (19 == noticeType
					|| 2 == noticeType
					|| 1 == noticeType) {
				AppConfig.setAppSettingString(context, "group_update", "1");
				LogUtil.i(TAG, "noticeType: " + noticeType);
			}
			if (21 == noticeType
					|| 22 == noticeType
					|| 3 == noticeType
					|| 19 == noticeType
					|| 1 == noticeType) {
				LogUtil.i(TAG, "noticeType: " + noticeType);
				message.setAttribute("nt", 0);
				noticeType = 0;
			}

		}

		if (!TextUtils.isEmpty(message.getTo())) {
			message.getTo().equals(AppContext.getCurrentUser().getUri());
			// 群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				if (!MainActivity.CHAT_GROUP_IDS_SET.contains(message.getTo())) {
					Intent intent = new Intent("refresh_group");
					context.sendBroadcast(intent);
				}
			}
		}
		// Branches that return skip the pay order, notification, database insert and badge update
		// below; 9, 10, 16 and 18 continue on to them.
		if (9 == noticeType
				|| 10 == noticeType
				|| 16 == noticeType) {
			handlerBuddyNotice(message, daoHelper, noticeType, noticeUri);
		} else if (18 == noticeType) {
			// update user
			AppConfig.setAppSettingBoolean(context, "user_update_info", true);
			// A missing "t" attribute reads as -1 and so takes the else branch.
			int status = message.getIntAttribute("t", -1);
			if (status == 0) {
				AppContext.getCurrentUser().setAuthStatus(2);
			} else {
				AppContext.getCurrentUser().setAuthStatus(0);
			}

		} else if (1 == noticeType) {// 免费咨询提问
			String freeQuestionSwitch = AppConfig.getAppSettingString(context,
					"free_question_switch");
			// An unset switch counts as "1", so question handling is on by default.
			if (TextUtils.isEmpty(freeQuestionSwitch)) {
				freeQuestionSwitch = "1";
			}

			if ("1".equals(freeQuestionSwitch)) {
				// 免费 问答提问不作为消息来处理
				if (isSendNotify) {
					LogUtil.e(TAG, "new question");
					// Xiaomi devices get a badge notification carrying the notice-type-15 unread
					// count plus the chat unread count; other devices use the library notifier.
					// Either way this happens only when the app is not in the foreground.
					if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
						if (!AndroidUtil.isRunningForeground(context)) {
							int circleUnreadCount = daoHelper
									.queryNoticeMessageUnreadCountByNoticeType(15);
							int msgunreadcount = daoHelper.queryChatMessageAllUnreadCount();
							int amount = circleUnreadCount + msgunreadcount;
							// 小米设备接收到新消息也需要发送新消息通知
							LogUtil.e(TAG, "new question send to xiao mi");
							BadgeUtil.sendToXiaoMi(context, message, amount, MainActivity.class);
						}
					} else {
						if (!AndroidUtil.isRunningForeground(context)) {
							GStoneChatLib.getInstance().getNotifier().onNewMsg(message);
						}
					}
				}

				AppConfig.setAppSettingBoolean(context, "has_new_question", true);
			}

			// Reached whatever the switch says, so these notices are never inserted as chat
			// messages.
			return;
		} else if (4 == noticeType
				|| 4 == noticeType
				|| 4 == noticeType) {// 关注，取关，收藏专家
			return;
		} else if (11 == noticeType) {
			AppConfig.setAppSettingString(context, "user_info_update", "1");
			// 更新个人信息，不需要通知在线用户
			return;
		} else if (17 == noticeType) {
			ContactInfo info = getContactFromMessage(message);
			daoHelper.insertContactBuddy(info);
			return;
		}
		if (!TextUtils.isEmpty(payMsgId)) {
			// A non-empty "pay_mi" records an order for the current user with status 1, using the
			// current time as its expiry time.
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setMsgId(payMsgId);
			orderInfo.setStatus(1);
			orderInfo.setExpiredtime(System.currentTimeMillis());
			MessageOrder messageOrder = new MessageOrder();
			messageOrder.add(context, AppContext.getCurrentUser().getUid(), orderInfo);
		}

		LogUtil.e(TAG, "insert message");
		if (isSendNotify) {
			// Non-Xiaomi devices are notified here; Xiaomi devices rely on setBadgeCount after the
			// insert.
			if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				if (!AndroidUtil.isRunningForeground(context)) {
					LogUtil.e(TAG, "!Build.MANUFACTURER.equalsIgnoreCase xiaomi on new msg");
					GStoneChatLib.getInstance().getNotifier().onNewMsg(message);
				}
			}
		}

		// The insert comes before setBadgeCount so that the unread totals it queries include this
		// message.
		daoHelper.insertChatMessage(message);
		setBadgeCount(context, daoHelper, isSendNotify);
	}

	public static void setBadgeCount(Context context, LocalDataManager daoHelper, boolean isSendNotify) {
		// The badge total is the unread notice-type-15 count plus all unread chat messages, e.g. 2
		// + 5 gives 7.
		int circleUnreadCount = daoHelper
				.queryNoticeMessageUnreadCountByNoticeType(15);
		int msgunreadcount = daoHelper.queryChatMessageAllUnreadCount();
		int amount = circleUnreadCount + msgunreadcount;
		// 小米设备接收到新消息也需要发送新消息通知
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && isSendNotify) {
			// On Xiaomi with notifications on, a badge is sent only when IS_HAS_NEW_NOTICE is set,
			// an unread last message exists and the app is in the background; otherwise the badge
			// is set directly.
			if (IS_HAS_NEW_NOTICE) {
				EMMessage lastMessage = daoHelper.queryChatMessageUnreadLast();
				if (lastMessage != null) {
					if (!AndroidUtil.isRunningForeground(context)) {
						LogUtil.i(TAG, "setBadgeCount");
						BadgeUtil.sendToXiaoMi(context, lastMessage, amount, MainActivity.class);
					}
				}
			}
		} else {
			BadgeUtil.setBadgeCount(context, amount, MainActivity.class);
		}

	}

	public static void setBadgeCount(Context context, LocalDataManager daoHelper) {
		setBadgeCount(context, daoHelper, true);
	}

	/**
	 * 添加好友，同意，拒绝回复后修改本地数据库
	 * 
	 * @param message
	 * @param daoHelper
	 * @param noticeType
	 */
	private static void handlerBuddyNotice(EMMessage message, LocalDataManager daoHelper, int noticeType, String noticeUri) {
		// Any existing notice with the same type and uri is deleted first, so the later steps
		// never leave two of them.
		LogUtil.e(TAG, "handlerBuddyNotice noticeType :" + noticeType + "| noticeUri:" + noticeUri);
		boolean isExsit = daoHelper.queryNoticeMessageExsitByUri(noticeType, noticeUri);
		if (isExsit) {
			daoHelper.deleteNoticeMessage(noticeType, noticeUri);
		}
		if (16 == noticeType
				|| 10 == noticeType) {
			// Types 16 and 10 store the sender as a contact and then delete every notice for that
			// uri.
			message.setUnread(true);
			ContactInfo contactInfo = getContactFromMessage(message);
			daoHelper.insertContactBuddy(contactInfo);
			daoHelper.deleteNoticeMessageByNoticeUri(noticeUri);
		} else {
			// Type 9 deletes any stored 1001, 1002 or 1003 notices for the same uri.
			if (daoHelper.queryNoticeMessageExsitByUri(1001,
					noticeUri)) {
				daoHelper.deleteNoticeMessage(1001, noticeUri);
			}
			if (daoHelper.queryNoticeMessageExsitByUri(1002,
					noticeUri)) {
				daoHelper.deleteNoticeMessage(1002, noticeUri);
			}
			if (daoHelper.queryNoticeMessageExsitByUri(1003,
					noticeUri)) {
				daoHelper.deleteNoticeMessage(1003, noticeUri);
			}
		}
	}

	/**
	 * 根据消息的扩展字段创建联系人对象
	 * 
	 * @param message
	 * @return
	 */
	public static ContactInfo getContactFromMessage(EMMessage message) {
		// Missing attributes become empty strings or 0. Type 0 and relation 1 are fixed, and the
		// contact belongs to the current user's uid.
		String uuri = message.getStringAttribute("u", "");
		String nick = message.getStringAttribute("nm", "");
		String avatarStr = message.getStringAttribute("p", "");
		int certifictionStatus = message.getIntAttribute("sts", 0);
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
		contactInfo.setUsr_uri(uuri);
		contactInfo.setName(nick);
		contactInfo.setHeadPath(avatarStr);
		contactInfo.setCertifiStatus(certifictionStatus);

		contactInfo.setType(0);

		// 把发过来的添加为朋友的都置为朋友类型
		contactInfo.setRelation(1);
		return contactInfo;
	}

	/**
	 * 发送广播获取专家私信未读消息数量目前已免费咨询消息为未读私信数量
	 * 
	 * @param context
	 * @param daoHelper
	 */
	public static void getQuestionUnreadCount(Context context, LocalDataManager daoHelper) {
		// Only sends the "notice_question" broadcast; no count is computed here.
		Intent intent = new Intent("notice_question");
		context.sendBroadcast(intent);

	}

}
