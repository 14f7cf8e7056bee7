/*
 * Shows the user's chat groups in a pull-to-refresh list with a search header, backed by the
 * static MainActivity.CHAT_GROUP_LIST. Reloads are delegated to MainActivity.loadAllGroups and are
 * triggered by pull-to-refresh, a local "group_destory" broadcast, or startup with an empty shared
 * list. loadChatGroup rebuilds the shared list and id set from a server JSON array. Order is
 * newest activity first, taking the later of the server's last message and the last one stored
 * locally, and is recomputed on resume and whenever the fragment is shown again. Tapping a group
 * hands it to the host IChatHistoryActivity.
 */
package com.velvato.exp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.adapter.ChatGroupAdapter;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.broadcast.IBroadcastRecvHandler;
import com.velvato.gstonechat.data.ChatGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有聊天界面
 * 
 */
public class ChatAllGroupFragment extends Fragment implements XListView.IXListViewListener {
	private XListView listView;
	private String listText;
	private boolean hidden;
	private View thisView;
	private RelativeLayout errorItem;
	private TextView errorText;
    private ChatGroupAdapter adapter;
	private LocalDataManager mLocalDataManager;
	private boolean is_show_loading = true;
	/**
	 * Search header row. Its click hides the action bar, and onResume shows it again.
	 */
	private View vSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_conversation_group2, container, false);
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLocalDataManager = LocalDataManager.getInstance(getActivity());
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		
		listView = (XListView) getView().findViewById(R.id.list);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, listView, false);
		vSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getActionBar().hide();
				// The whole shared group list goes to the host under "list" with command code 30.
				// The host must implement IChatHistoryActivity or the cast throws.
				IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
		    	Intent data = new Intent();
		    	data.putExtra("list", MainActivity.CHAT_GROUP_LIST);
		    	activity.onCommand(30, data);
			}
		});
		listView.addHeaderView(vSearch);
		setListener();
		// Stamped with the current time at creation so the header has a time to show before the
		// first pull.
		listView.setLastRefreshTime(System.currentTimeMillis());
		// The adapter is handed the shared static list itself. loadChatGroup and sort() edit that
		// list and then call only notifyDataSetChanged.
		adapter = new ChatGroupAdapter(getActivity(), MainActivity.CHAT_GROUP_LIST);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		//没有数据那么就加载一下 否则就不用自动加载了
		if(MainActivity.CHAT_GROUP_LIST.size() == 0){
			refresh();
		}

	}
	
    public void refresh(){
    	// Only a MainActivity host can reload; under any other host this does nothing.
    	if(getActivity() instanceof MainActivity){
    		MainActivity currentActivity = (MainActivity)getActivity();
    		currentActivity.loadAllGroups();
    	}
    }

	// 加载所有群聊
	private void loadAllGroups() {
		try {
			String url = Config.getGroupListUrl();
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (!json.isNull("s")) {
							JSONArray arr = json.getJSONArray("s");
							displayAllGroups(arr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					listView.setLastRefreshTime(System.currentTimeMillis());
					listView.stopRefresh();
				}

				@Override
				public void onFailure(int code, String description) {
					listView.stopRefresh();
					if (getActivity() == null) {
						return;
					}
					ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onFailure() {
					listView.stopRefresh();
				}
			}, is_show_loading);
			is_show_loading = false;
		} catch (Exception e) {
			listView.stopRefresh();
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets the host end the pull-to-refresh animation after its own load. It does nothing before
	 * onActivityCreated has found the list view.
	 */
	public void stopRefresh(){
		if(listView!=null){
			listView.stopRefresh();
		}
	}
	
	// 格式化链接组列表
	public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr){		
		// The shared list is emptied before parsing, so it holds partial contents until the loop
		// ends. CHAT_GROUP_IDS_SET is only added to, so ids from earlier loads remain in it.
		MainActivity.CHAT_GROUP_LIST.clear();
		ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		if (arr != null) {
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ChatGroupInfo chatGroup = new ChatGroupInfo();
					// "gi" and "mb" are required. A throw ends parsing, and groups parsed earlier
					// stay in both the returned and the shared list.
					chatGroup.setGroupId(obj.getString("gi"));
					chatGroup.setOwnerId(obj.optString("oi"));
					chatGroup.setExpertId(obj.optInt("ei"));
					chatGroup.setGroupName(obj.optString("gn"));
					chatGroup.setOwnerName(obj.optString("on"));
					chatGroup.setExpertName(obj.optString("en"));
					chatGroup.setGroupType(obj.optInt("gt"));
					JSONArray memberArr = obj.getJSONArray("mb");
					chatGroup.setMemberJson(memberArr.toString());
					chatGroup.convertMembersJsonToMemberList();
					ChatGroupInfo gm = new ChatGroupInfo();
					// GroupLastMessage is an inner class, so a throwaway ChatGroupInfo supplies
					// its enclosing instance. Without a "lastMsg" object the holder is still
					// attached with no fields set.
					ChatGroupInfo.GroupLastMessage lastMsg = gm.new GroupLastMessage();
					JSONObject lastMsgObj = obj.optJSONObject("lastMsg");
					if (lastMsgObj != null){
						lastMsg.setMsgName(lastMsgObj.optString("n"));
						lastMsg.setMsgTime(lastMsgObj.optLong("ts"));
						lastMsg.setMsgFrom(lastMsgObj.optString("f"));
						lastMsg.setMsgContent(lastMsgObj.optString("msg"));
					}
					chatGroup.setLastMsg(lastMsg);
					list.add(chatGroup);
					
					MainActivity.CHAT_GROUP_IDS_SET.add(chatGroup.getGroupId());
					MainActivity.CHAT_GROUP_LIST.add(chatGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the shared list is sorted; the returned list keeps server order.
		sortChatGroup(MainActivity.CHAT_GROUP_LIST);		
		return list;
	}
	
	// 排序 - 按照本地和服务端最后一条消息中较新的时间降序
	private void sortChatGroup(ArrayList<ChatGroupInfo> groupList){
		// Each group's time is the later of its locally stored last message and the server's
		// lastMsg. The server time counts only when its content is non-empty, unless there is no
		// local message at all. The larger time sorts first.
		Collections.sort(groupList, new Comparator<ChatGroupInfo>() {
			@Override
			public int compare(ChatGroupInfo lhs, ChatGroupInfo rhs) {
				int ret = 0;
				try {
					String groupId1 = lhs.getGroupId();
					String groupId2 = rhs.getGroupId();
					long msgTime1;
					// Both groups' last stored messages are queried through LocalDataManager on
					// every comparison.
					EMMessage lastMsg1 = LocalDataManager.getInstance(getActivity()).queryLastChatMessageByGroupId(groupId1);
					ChatGroupInfo.GroupLastMessage mlastMsg1 = lhs.getLastMsg();
					if(lastMsg1 != null){
						if(mlastMsg1 != null && !TextUtils.isEmpty(mlastMsg1.getMsgContent())){
							// Example: a local message at 500 and a server message at 800 with
							// content gives 800. With empty server content, the local 500 is used.
							msgTime1 = lastMsg1.getMsgTime() >= mlastMsg1.getMsgTime() ? lastMsg1.getMsgTime() : mlastMsg1.getMsgTime();
						}else{
							msgTime1 = lastMsg1.getMsgTime();
						}
					}else{
						// With no local message the server time is used as is. A null server
						// holder throws, and the catch below returns 0.
						msgTime1 = mlastMsg1.getMsgTime();
					}
					long msgTime2;
					EMMessage lastMsg2 = LocalDataManager.getInstance(getActivity()).queryLastChatMessageByGroupId(groupId2);
					ChatGroupInfo.GroupLastMessage mlastMsg2 = rhs.getLastMsg();
					if(lastMsg2 != null){
						if(mlastMsg2 != null && !TextUtils.isEmpty(mlastMsg2.getMsgContent())){
							msgTime2 = lastMsg2.getMsgTime() >= mlastMsg2.getMsgTime() ? lastMsg2.getMsgTime() : mlastMsg2.getMsgTime();
						}else{
							msgTime2 = lastMsg2.getMsgTime();
						}
					}else{
						msgTime2 = mlastMsg2.getMsgTime();
					}
					
					// Example: msgTime1 300 and msgTime2 900 give 1, placing lhs after rhs.
					ret = msgTime1 == msgTime2 ? 0 : (msgTime1 < msgTime2 ? 1 : -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
		});
	}

	private void displayAllGroups(final JSONArray arr) {
		try {
			listText = arr.toString();
			loadChatGroup(arr);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Re-sorting when the fragment is shown again lets the order reflect messages stored while
		// it was hidden.
		if (!hidden) {
			sort();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the action bar that a click on the search header hides.
		getActivity().getActionBar().show();
		sort();
	}

	public void sort() {
		// The copy is taken on the calling thread, so the worker sorts its own list while the
		// adapter keeps reading the shared one.
		final ArrayList<ChatGroupInfo> sorted = new ArrayList<ChatGroupInfo>(MainActivity.CHAT_GROUP_LIST);
		new Thread(){
			@Override
			public void run() {
				if(adapter!=null){
					// Sorts a copy on a worker thread; the shared list is replaced with it and
					// notifyDataSetChanged runs on the UI thread.
					sortChatGroup(sorted);
					Activity activity = getActivity();
					if(activity == null){
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The shared list is replaced only if its membership is unchanged. If
							// a reload changed it meanwhile (a size differs or an element is
							// missing), the newer contents are kept and only redrawn.
							if(sorted.size() == MainActivity.CHAT_GROUP_LIST.size() && MainActivity.CHAT_GROUP_LIST.containsAll(sorted)){
								MainActivity.CHAT_GROUP_LIST.clear();
								MainActivity.CHAT_GROUP_LIST.addAll(sorted);
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	public void refreshMessage() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
	}
	
	
	IBroadcastRecvHandler groupDestoryHandler;
	/**
	 * A "group_destory" action triggers a reload through MainActivity; empty or other actions are
	 * ignored.
	 */
	IBroadcastRecvHandler.RecvCallBack callBack = new IBroadcastRecvHandler.RecvCallBack() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtil.isEmpty(action)) {
				if(action.equals("group_destory")){
					refresh();
				}
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new handler is registered on each attach and unregistered in onDetach, so each attach
		// has a matching detach.
		groupDestoryHandler = new IBroadcastRecvHandler(callBack);
		IntentFilter filter = new IntentFilter();
		filter.addAction("group_destory");
		LocalBroadcastManager.getInstance(activity).registerReceiver(groupDestoryHandler, filter);
	}

	@Override
	public void onDetach() {
		// Skipped when there is no handler, or no activity to get the LocalBroadcastManager from.
		if(groupDestoryHandler != null && getActivity() != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupDestoryHandler);
		}
		super.onDetach();
	}


	/**
	 * Works only from the shared list: re-sorts it in place on the calling thread and redraws. It
	 * does nothing before the adapter exists.
	 */
	public void refresh(JSONArray groupList) {
        if(adapter != null){
        	sortChatGroup(MainActivity.CHAT_GROUP_LIST);
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh asks MainActivity to reload; under another host nothing is requested.
		if(getActivity() instanceof MainActivity){
    		MainActivity currentActivity = (MainActivity)getActivity();
    		currentActivity.loadAllGroups();
    	}
	}

	/**
	 * Pull-to-load is disabled in onActivityCreated, so this callback has nothing to do.
	 */
	@Override
	public void onLoadMore() {
		
	}

	
	private void setListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// 进入聊天界面
					ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
					// The host must implement IChatHistoryActivity. A failed cast is caught and
					// only printed.
					IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
					activity.onChatGroupItemClick(item);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
