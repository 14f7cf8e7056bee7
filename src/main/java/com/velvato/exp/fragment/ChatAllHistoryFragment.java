/*
 * Lists the locally stored chat groups. They load when the activity is created and again whenever
 * refresh is called. Taps are passed to the hosting activity, which must implement
 * IChatHistoryActivity or the cast fails.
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
import com.velvato.exp.adapter.ChatGroupAdapter;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.data.ChatGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 本地保存的全部群聊，最近有消息的在前
 */
public class ChatAllHistoryFragment extends Fragment {
	private ChatGroupAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_all_history, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView) getView().findViewById(R.id.lv_chat_all_history);
		adapter = new ChatGroupAdapter(getActivity(), new ArrayList<ChatGroupInfo>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((IChatHistoryActivity) getActivity()).onChatGroupItemClick(adapter.getItem(position));
			}
		});
		refresh();
	}

	public void refresh() {
		final LocalDataManager localDataManager = LocalDataManager.getInstance(getActivity());
		ArrayList<ChatGroupInfo> groups = localDataManager.queryChatGroupAll();
		// Each comparison looks up the last message of both groups, so the number of local queries
		// grows with the number of comparisons. A group with no message counts as time 0.
		Collections.sort(groups, new Comparator<ChatGroupInfo>() {
			@Override
			public int compare(ChatGroupInfo g1, ChatGroupInfo g2) {
				EMMessage last1 = localDataManager.queryLastChatMessageByGroupId(g1.getGroupId());
				EMMessage last2 = localDataManager.queryLastChatMessageByGroupId(g2.getGroupId());
				// Comparing g2's time to g1's reverses the order: times 200 and 100 put the 200
				// group first.
				return Long.valueOf(last2 == null ? 0 : last2.getMsgTime()).compareTo(last1 == null ? 0 : last1.getMsgTime());
			}
		});
		adapter.refresh(groups);
	}
}
