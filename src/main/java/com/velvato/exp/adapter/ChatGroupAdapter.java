/*
 * Adapter for the group chat list. It merges each group's server-side last message with the newest
 * locally stored one and adds unread counts from the local database. Unread counts live in
 * mUnreadMap, keyed by the recipient of each unread message. They are recounted on construction
 * and on every notifyDataSetChanged, so refresh updates them too. Row filling sits in the static
 * bindRow, which ChatLogAdapter reuses together with getText.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 群聊列表：头像（两人群为对方头像）、群名、最后一条消息及时间、未读数
 */
public class ChatGroupAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChatGroupInfo> mList;
	/**
	 * Maps group id to unread count; a group with no unread message has no entry.
	 */
	private HashMap<String, Integer> mUnreadMap = new HashMap<String, Integer>();

	public ChatGroupAdapter(Context context, ArrayList<ChatGroupInfo> list) {
		mContext = context;
		mList = list;
		countUnread();
	}

	public void refresh(ArrayList<ChatGroupInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Recounts before redrawing, so every caller of notifyDataSetChanged sees current counts.
		countUnread();
		super.notifyDataSetChanged();
	}

	private void countUnread() {
		mUnreadMap.clear();
		for (EMMessage msg : LocalDataManager.getInstance(mContext).queryChatMessageAllUnreadList()) {
			Integer count = mUnreadMap.get(msg.getTo());
			// Counts by message recipient, which getView looks up by group id; three unread
			// messages to one group give 3.
			mUnreadMap.put(msg.getTo(), count == null ? 1 : count + 1);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChatGroupInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatGroupInfo group = getItem(position);
		String name = group.getGroupName();
		ArrayList<MemberInfo> members = group.getExistMembers();
		if (TextUtils.isEmpty(name)) {
			// A group without a name is named from its members.
			name = CommonUtils.formatGroupName(members);
		}
		MemberInfo other = null;
		// In a two-member group the other member is the one whose id is not the current user's. If
		// member 0 is the current user, member 1 is used; otherwise member 0 is used.
		if (members.size() == 2) {
			other = members.get(AppContext.getCurrentUser().getUri().equals(members.get(0).getMid()) ? 1 : 0);
		}
		String message = "";
		long time = 0;
		ChatGroupInfo.GroupLastMessage lastMsg = group.getLastMsg();
		if (lastMsg != null && !TextUtils.isEmpty(lastMsg.getMsgContent())) {
			message = lastMsg.getMsgContent();
			time = lastMsg.getMsgTime();
		}
		EMMessage local = LocalDataManager.getInstance(mContext).queryLastChatMessageByGroupId(group.getGroupId());
		// The local last message wins when it is at least as new as the server one, so a tie goes
		// to the local copy; a non-text local message then shows an empty text.
		if (local != null && local.getMsgTime() >= time) {
			message = getText(local);
			time = local.getMsgTime();
		}
		// Groups that do not have exactly two members show the group icon; mContext must be an
		// Activity for this cast.
		convertView = bindRow(mContext, convertView, parent,
				other == null ? GstoneUtil.getLoacalResUri((Activity) mContext, R.drawable.chat_group) : GstoneUtil.getHeadUri(other.getHeadPath()),
				other != null && other.getCertifiStatus() == 2, name, message, time);
		Integer unread = mUnreadMap.get(group.getGroupId());
		TextView unreadTv = (TextView) convertView.findViewById(R.id.row_chat_group_unread_tv);
		unreadTv.setVisibility(unread == null ? View.GONE : View.VISIBLE);
		// Counts above 99 show as 99+: 120 gives 99+, and 7 gives 7.
		unreadTv.setText(unread == null ? "" : unread > 99 ? "99+" : String.valueOf(unread));
		return convertView;
	}

	static String getText(EMMessage message) {
		// Only text bodies give text; any other body gives an empty string.
		return message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "";
	}

	/**
	 * 填充一行会话（row_chat_group），聊天记录列表共用；time为0时不显示时间
	 */
	static View bindRow(Context context, View convertView, ViewGroup parent, Uri avatar, boolean certified,
			String name, String message, long time) {
		// Rows are recycled, so every field, including the certify mark and an empty time, is set
		// on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_group, parent, false);
		}
		((SimpleDraweeView) convertView.findViewById(R.id.row_chat_group_avatar_iv)).setImageURI(avatar);
		convertView.findViewById(R.id.add_certify_fl).setVisibility(certified ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.row_chat_group_name_tv)).setText(name);
		((TextView) convertView.findViewById(R.id.row_chat_group_message_tv)).setText(message);
		((TextView) convertView.findViewById(R.id.row_chat_group_time_tv)).setText(
				time == 0 ? "" : DateUtils.getTimestampString(new Date(time)));
		return convertView;
	}
}
