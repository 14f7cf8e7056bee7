/*
 * Adapter for chat log search results that draws each message as a row_chat_group row through
 * ChatGroupAdapter.bindRow. The sender's name, avatar path and certify status come from three maps
 * keyed by the sender's IM id, supplied through setMemberInfoMap. Until then the maps are empty.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;
import com.velvato.common.utils.GstoneUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录搜索结果：发送人头像、名字、消息内容和时间，成员信息按IM id取自三个map
 */
public class ChatLogAdapter extends BaseAdapter {
	private Context mContext;
	private List<EMMessage> mList;
	private HashMap<String, String> mNameMap = new HashMap<String, String>();
	private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
	private HashMap<String, Integer> mCertifyMap = new HashMap<String, Integer>();

	public ChatLogAdapter(Context context, List<EMMessage> list) {
		mContext = context;
		mList = list;
	}

	public void setMemberInfoMap(HashMap<String, String> nameMap, HashMap<String, String> headPathMap,
			HashMap<String, Integer> certifyMap) {
		// The given maps are kept as they are, not copied, and the list is redrawn.
		mNameMap = nameMap;
		mHeadPathMap = headPathMap;
		mCertifyMap = certifyMap;
		notifyDataSetChanged();
	}

	public void updatUi(List<EMMessage> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage msg = getItem(position);
		String from = msg.getFrom();
		Integer certify = mCertifyMap.get(from);
		// Without a name entry the raw sender id is shown; the certify mark needs a status of 2.
		return ChatGroupAdapter.bindRow(mContext, convertView, parent, GstoneUtil.getHeadUri(mHeadPathMap.get(from)),
				certify != null && certify == 2, mNameMap.containsKey(from) ? mNameMap.get(from) : from,
				ChatGroupAdapter.getText(msg), msg.getMsgTime());
	}
}
