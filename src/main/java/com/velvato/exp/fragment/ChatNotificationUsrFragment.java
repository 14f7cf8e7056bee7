/*
 * Lists the stored notice messages of seven notice types in one ListView. onActivityCreated binds
 * a ChatNotificationAdapter to the shared messages list. Every onResume calls refresh, which
 * refills that same list from LocalDataManager, sorts it and notifies the adapter. A tap hands the
 * tapped message to the host activity, which must implement IChatNotificationActivity or the cast
 * fails.
 */
package com.velvato.exp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.IChatNotificationActivity;
import com.velvato.gstonechat.adapter.ChatNotificationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通知列表：交易、好友和认证通知，按时间倒序
 */
public class ChatNotificationUsrFragment extends Fragment {
	/**
	 * Each value is passed as is to queryNoticeMessageByNoticeType, and all results are merged
	 * before sorting, so the order of this array does not change the list shown.
	 */
	private static final int[] NOTICE_TYPES = {7, 9, 10, 1001, 1002, 1003, 18};

	/**
	 * The adapter holds this very list, so refresh must clear and refill it in place rather than
	 * assign a new one.
	 */
	private ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatNotificationAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_notification_usr, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView) getView().findViewById(R.id.lv_chat_notification);
		adapter = new ChatNotificationAdapter(getActivity(), 0, messages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((IChatNotificationActivity) getActivity()).onChatItemClick(adapter.getItem(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		LocalDataManager localDataManager = LocalDataManager.getInstance(getActivity());
		messages.clear();
		for (int noticeType : NOTICE_TYPES) {
			messages.addAll(localDataManager.queryNoticeMessageByNoticeType(noticeType));
		}
		Collections.sort(messages, new Comparator<EMMessage>() {
			@Override
			public int compare(EMMessage m1, EMMessage m2) {
				// Comparing m2 to m1 puts larger times first: times 100 and 200 end up as 200,
				// 100. Equal times keep their merged order, since Collections.sort is stable.
				return Long.valueOf(m2.getMsgTime()).compareTo(m1.getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}
}
