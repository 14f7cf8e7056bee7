/*
 * Renders each notification message in a list as one chat-history row. getView reuses recycled
 * rows through a ViewHolder and reads the integer attribute "nt" (default 0) from the message. It
 * hands the holder to one handler per notice type, and that handler fills the name, avatar and
 * message text and hides the unread badge. getView then sets the time. Handlers read further
 * message attributes and fall back to defaults when those are absent, and the Activity taken from
 * the constructor's context supplies the resources for the fixed avatar drawable.
 */
package com.velvato.gstonechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.TradeType;

import java.util.Date;
import java.util.List;

public class ChatNotificationAdapter extends ArrayAdapter<EMMessage> {
	
	private LayoutInflater inflater;
	private AvatarLoader loader;
	private Activity activity;

	public ChatNotificationAdapter(Context context, int textViewResourceId,
			List<EMMessage> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		loader = new AvatarLoader();
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here, at construction.
		activity = (Activity) context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once, then stored as the row's
		// tag so that recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_chat_history, parent,
					false);
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			holder.msgState = convertView.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMMessage message = getItem(position);
		//1.获取要判断的消息属性key
		int noticeType = message.getIntAttribute("nt",0);
		//2.根据消息类型来设置消息内容
		switch(noticeType){
		// Types 10 and 1002 share one handler; a type with no case here, including the default 0
		// when "nt" is missing, sets none of the name, avatar or message.
		case 7:
			handleTradeMessage(holder, message);
			break;
		case 9:
			handleFriendApplyMessage(holder, message);
			break;
		case 10:
		case 1002:
			handleFriendConfirmMessage(holder, message);
			break;
		case 1003:
			handleSysAutoMakeFriends(holder, message);
			break;
		case 1001:
			handleHasAddFriendMessage(holder, message);
			break;
		case 18:
			handleExpAuthMessage(holder,message);
			break;
		}
		// The message time is milliseconds since the epoch, wrapped in a Date and formatted by the
		// chat library's DateUtils; it is set for every row whatever the notice type.
		holder.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		String imgurl = message.getStringAttribute("p", null);
		return convertView;
	}

	private void handleTradeMessage(ViewHolder holder, EMMessage message) {
		// 处理交易类消息
		int tradeType = message.getIntAttribute("tt",99);
		// The trade type comes from attribute "tt", defaulting to 99 when absent; TradeType maps
		// it both to the row title and, together with the message, to the displayed text.
		String username = TradeType.getTradeTypeName(activity,tradeType);
		holder.unreadLabel.setVisibility(View.INVISIBLE);
		holder.name.setText(username);
		holder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.customer_service_avator));
		holder.message.setText(TradeType.formatNotificationMessage(activity,tradeType,message));
	} 
	
	private void handleFriendApplyMessage(ViewHolder holder,EMMessage message){
		//设置未读消息不显示
		holder.unreadLabel.setVisibility(View.INVISIBLE);
		//设置用户名称
		holder.name.setText(R.string.notice_type_friend_apply);
		//显示用户图像
		holder.avatar.setImageURI(GstoneUtil.getHeadUri(message.getStringAttribute("p", "")));
		//设置用户消息
		String msg = message.getStringAttribute("m","");//用户的申请信息
		String nickname = message.getStringAttribute("nm","");//用户的昵称信息
		// The text of "m" is shown as is; only when it is empty and a nickname exists is a
		// sentence built from the nickname, so nm "nick" with an empty m gives "nick" followed by
		// the fixed request phrase, while both empty leave the text blank.
		if("".equals(msg) && !"".equals(nickname)){
			msg = nickname + "请求添您为好友";
		}
		holder.message.setText(msg);
	}
	
	private void handleFriendConfirmMessage(ViewHolder holder,EMMessage message){
		//设置未读消息不显示
		holder.unreadLabel.setVisibility(View.INVISIBLE);
		//设置用户名称
		holder.name.setText(R.string.notice_type_friend_confirm);
		//显示用户图像
		holder.avatar.setImageURI(GstoneUtil.getHeadUri(message.getStringAttribute("p", "")));
		
		//设置用户消息
		String msg = message.getStringAttribute("m","");//用户的申请信息
		String nickname = message.getStringAttribute("nm","");//用户的昵称信息
		// Same fallback as the apply handler, with a different phrase following the nickname.
		if("".equals(msg) && !"".equals(nickname)){
			msg = nickname + "通过了您的好友请求";
		}
		holder.message.setText(msg);
	}
	
	private void handleHasAddFriendMessage(ViewHolder holder,EMMessage message) {
		holder.unreadLabel.setVisibility(View.INVISIBLE);
		//设置用户名称
		holder.name.setText("好友申请");
		//加载图片
		holder.avatar.setImageURI(GstoneUtil.getHeadUri(message.getStringAttribute("p", "")));
		
		//设置消息内容
		String msg = message.getStringAttribute("m","");//用户的申请信息
		String nickname = message.getStringAttribute("nm","");//用户的昵称信息
		if("".equals(msg) && !"".equals(nickname)){
			msg = nickname + "已被您添加为好友";
		}
		holder.message.setText(msg);
	}

	private void handleSysAutoMakeFriends(ViewHolder holder,EMMessage message){
		holder.unreadLabel.setVisibility(View.INVISIBLE);
		//设置名称消息
		holder.name.setText("好友通知");
		//显示用户图像
		holder.avatar.setImageURI(GstoneUtil.getHeadUri(message.getStringAttribute("p", "")));

		//设置提示内容
		String msg = message.getStringAttribute("m","");//用户的申请信息
		String nickname = message.getStringAttribute("nm","");//用户的昵称信息
		if("".equals(msg) && !"".equals(nickname)){
			// Here the nickname sits inside the sentence rather than at its start.
			msg = "您与" + nickname + "成为了好友";
		}
		holder.message.setText(msg);
	}
	
	private void handleExpAuthMessage(ViewHolder holder,EMMessage message){
		holder.unreadLabel.setVisibility(View.INVISIBLE);
		// The title falls back to a fixed label when "ti" is absent, and the body falls back to
		// empty text when "c" is absent.
		holder.name.setText(message.getStringAttribute("ti", "认证通知"));
		holder.message.setText(message.getStringAttribute("c", ""));
		holder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.customer_service_avator));
	}
	
	
	/**
	 * 获取消息摘要，仅支持文本消息
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		// Only text messages yield a digest, which is the body's text; every other type logs to
		// stderr and gives an empty string.
		switch (message.getType()) {
		case TXT: 
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	
	String getStrng(Context context, int resId) {
		// Resolves a string resource through the given context rather than through the adapter's
		// own.
		return context.getResources().getString(resId);
	}
	
	/**
	 * Caches a row's child views so that getView looks them up once per inflated row.
	 */
	private static class ViewHolder {
		SimpleDraweeView	avatar;
		TextView	name;
		TextView	unreadLabel;
		TextView	message;
		TextView	time;

		View		msgState;
	}
	
}
