/*
 * Lets the user pick a chat group as a forwarding target. The list starts on the shared
 * MainActivity.CHAT_GROUP_LIST, and tapping a row returns that group's id to the host activity as
 * an OK result, then closes it. refresh() fetches the group list from the server. The JSON array
 * under "s" is parsed by loadChatGroup into ChatGroupInfo objects, sorted so the group with the
 * newest Easemob conversation message comes first, and given to the adapter. When an adapter
 * already exists, parsing runs on a worker thread and only the adapter update is posted back to
 * the UI thread.
 */
package com.velvato.exp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.adapter.ChatGroupAdapter;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转发时选择群聊的界面
 * 
 */
public class ChatAllGroupForwardFragment extends Fragment {
	private ListView listView;
	private View thisView;
	public RelativeLayout errorItem;
	public TextView errorText;
    private ChatGroupAdapter adapter;
	/**
	 * True until the first group list request is sent; it is passed to the HTTP client so only
	 * that first request shows a loading indicator.
	 */
	private boolean is_show_loading = true;

	public static ChatAllGroupForwardFragment newInstance() {
		ChatAllGroupForwardFragment forwardFragment = new ChatAllGroupForwardFragment();
		Bundle bundle = new Bundle();
		forwardFragment.setArguments(bundle);
		return forwardFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_conversation_group, container, false);
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) getView().findViewById(R.id.list);
		// 点击群组后返回所选群组的id
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Any exception from the cast or the host activity is printed and the activity
					// stays open.
					ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
					// 返回group_id
					Intent intent = new Intent();
					intent.putExtra("group_id", item.getGroupId());
					// The caller receives RESULT_OK with the "group_id" extra; finishing right
					// after delivers it.
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Starts on the shared static list, so groups already loaded elsewhere appear before this
		// fragment sends any request.
		adapter = new ChatGroupAdapter(getActivity(), MainActivity.CHAT_GROUP_LIST);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The delete item is consumed with no further action, so it is not passed on to the
		// superclass.
		if (item.getItemId() == R.id.delete_message) {
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
    public void refresh(){
    	loadAllGroups();
    }

	// 加载所有群聊
	private void loadAllGroups() {
		try {
			String url = Config.getGroupListUrl();
			GStoneHttpClient client = GStoneHttpClient.create(true);
			// On success with a null or missing "s" the list stays unchanged. Failure only shows a
			// toast, which is skipped once the fragment has no activity.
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
				}

				@Override
				public void onFailure(int code, String description) {
					if (getActivity() == null) {
						return;
					}
					ToastUtils.makeText(getActivity(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
				}
			}, is_show_loading);
			// Cleared as soon as the first request is issued, whatever its outcome, so later
			// refreshes load without the indicator.
			is_show_loading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 格式化链接组列表
	public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr){		
		// Builds a fresh list and leaves the shared MainActivity list alone. "gi" and "mb" are
		// required: a group missing either throws and ends the loop, so only groups parsed before
		// it are returned. Other fields fall back to an empty string or 0.
		ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		if (arr != null) {
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ChatGroupInfo item = new ChatGroupInfo();
					item.setGroupId(obj.getString("gi"));
					item.setOwnerId(obj.optString("oi"));
					item.setExpertId(obj.optInt("ei"));
					item.setGroupName(obj.optString("gn"));
					item.setOwnerName(obj.optString("on"));
					item.setExpertName(obj.optString("en"));
					item.setGroupType(obj.optInt("gt"));
					ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
					JSONArray memberArr = obj.getJSONArray("mb");
					for (int j = 0; j < memberArr.length(); j++) {
						JSONObject member = memberArr.getJSONObject(j);
						MemberInfo mItem = new MemberInfo();
						// Member "i" and "t" are also required; a missing one aborts the whole
						// remaining parse the same way.
						mItem.setMid(member.getString("i"));
						mItem.setType(member.getInt("t"));
						mItem.setName(member.optString("n"));
						mItem.setHeadPath(member.optString("p"));
						mItem.setCertifiStatus(member.optInt("sts"));
						members.add(mItem);
					}
					item.setAllMembers(members);
					// Added before the default name is applied; the same object is then updated in
					// place.
					list.add(item);
					// 如果群名称为空，则设置默认显示内容
					if (TextUtil.isEmpty(item.getGroupName())) {
						// Example: an "mb" array of length 1 gives the current user's name. Two or
						// more members give a name built by CommonUtils.formatGroupName from
						// getExistMembers().
						if (1 == memberArr.length()) {
							item.setGroupName(AppContext.getCurrentUser().getName());
						} else {
							item.setGroupName(CommonUtils.formatGroupName(item.getExistMembers()));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sorted even when parsing stopped early or arr was null, which yields an empty list.
		sortChatGroup(list);		
		return list;
	}
	
	// 排序 - 按照环信的会话最后一条记录
	private void sortChatGroup(ArrayList<ChatGroupInfo> groupList){
		// Groups whose Easemob conversation has messages come before those without, and among them
		// the newest last message comes first. Two empty groups compare equal.
		Collections.sort(groupList, new Comparator<ChatGroupInfo>() {
			@Override
			public int compare(ChatGroupInfo lhs, ChatGroupInfo rhs) {
				int ret = 0;
				try {
					String groupId1 = lhs.getGroupId();
					String groupId2 = rhs.getGroupId();
					// 获取环信所有会话
					EMConversation conv1 = EMChatManager.getInstance().getConversation(groupId1, true);
					EMConversation conv2 = EMChatManager.getInstance().getConversation(groupId2, true);
					conv1 = conv1.getAllMessages().size() == 0 ? null : conv1;
					conv2 = conv2.getAllMessages().size() == 0 ? null : conv2;

					// 都为空 位置不变
					if (conv1 == null && conv2 == null) {
						ret = 0;
					}
					// conv1为空 conv2有消息,conv1向下移
					else if (conv1 == null) {
						ret = 1;
					}
					// conv1有消息 conv2为空,conv1向上移
					else if (conv2 == null) {
						ret = -1;
					}
					// 都有消息
					else {
						// 按时间降序
						EMMessage con1LastMessage = conv1.getLastMessage();
						EMMessage con2LastMessage = conv2.getLastMessage();
						// Example: lhs last message at 100 and rhs at 200 gives 1, placing lhs
						// after rhs.
						ret = con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime() ? 0 : (con2LastMessage
								.getMsgTime() > con1LastMessage.getMsgTime() ? 1 : -1);
					}
				} catch (Exception e) {
					// Any exception leaves ret at 0, so the pair is treated as equal.
					e.printStackTrace();
				}
				return ret;
			}
		});
	}

	private void displayAllGroups(final JSONArray arr) {
		try {
            // With no adapter yet, parsing and binding happen on the calling thread. Otherwise a
            // new thread parses and only adapter.refresh is posted to the UI thread.
            if(adapter == null){
    			ArrayList<ChatGroupInfo> list = loadChatGroup(arr);
    			adapter = new ChatGroupAdapter(getActivity(), list);
    			listView.setAdapter(adapter);
            }
            else{
    			new Thread() {
    				public void run() {
    					try {
    						final ArrayList<ChatGroupInfo> list = loadChatGroup(arr);
    						getActivity().runOnUiThread(new Runnable() {
    							public void run() {
    					            adapter.refresh(list);
    							}
    						});
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				};
    			}.start();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After detaching, the support Fragment's private child manager field is nulled by reflection,
	 * so the next getChildFragmentManager call creates a new one. A missing field or any other
	 * reflection failure is silently ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空 mChildFragmentManager
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * loadChatGroup already sorts, and the list is sorted again before reaching the adapter.
	 * Before onActivityCreated creates the adapter, the parsed list is discarded.
	 */
	public void refresh(JSONArray groupList) {
		ArrayList<ChatGroupInfo> loadChatGroup = loadChatGroup(groupList);
        if(adapter != null){
        	sortChatGroup(loadChatGroup);
            adapter.refresh(loadChatGroup);
        }
	}

}
