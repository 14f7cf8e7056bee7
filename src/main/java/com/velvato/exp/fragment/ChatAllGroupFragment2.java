/*
 * Shows the user's chat groups in a pull-to-refresh list, with a search row as its header. Groups
 * are read from the local store first and are fetched from the server only when the store holds
 * none. Server groups are parsed from JSON, sorted, shown and written back to the store. A
 * pull-down always goes to the server. Resuming or unhiding reloads and re-sorts from the store,
 * and a "group_destory" local broadcast reruns refresh(). A long press offers to quit a group on
 * the server and then drop it locally. Every one of these paths refills the same shared list that
 * the adapter displays.
 */
package com.velvato.exp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.xlistview.XListView;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ChatGroupAdapter;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.broadcast.IBroadcastRecvHandler;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAllGroupFragment2 extends Fragment implements XListView.IXListViewListener {
    private XListView listView;
    private RelativeLayout errorItem;
    private TextView errorText;
    private ChatGroupAdapter adapter;
    /**
     * Shared list backing the adapter. Every load path clears and refills this same instance in
     * place. It is also the list handed to the search screen.
     */
    private ArrayList<ChatGroupInfo> chatGroupList = new ArrayList<ChatGroupInfo>();
    private String listText;
    private LocalDataManager mLocalDataManager;
    private View thisView;
    private boolean hidden;
    private View vSearch;
    private String groupId;
    /**
     * True until the first group-list request is issued, and passed as the last argument of that
     * GET. Only the first request therefore passes true.
     */
    private boolean is_show_loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_conversation_group2, container, false);
        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The store must be set here because refresh(), at the end of this method, queries it.
        mLocalDataManager = LocalDataManager.getInstance(getActivity());
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        listView = (XListView) getView().findViewById(R.id.list);

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        // The search row is inflated against listView so its layout parameters fit the list. It is
        // added as a header, so group rows no longer start at position 0.
        vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, listView, false);
        vSearch.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Hides the action bar before handing off. onResume shows it again when this
                // fragment returns.
                getActivity().getActionBar().hide();

                IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
                Intent data = new Intent();
                // The whole current group list goes out as the "list" extra, the same extra name
                // that ChatAllHistorySearchFragment reads from its activity's intent.
                data.putExtra("list", chatGroupList);
                activity.onCommand(30, data);

            }
        });
        listView.addHeaderView(vSearch);

        setListener();
        // Seeds the list's "last refreshed" time before any request has run.
        listView.setLastRefreshTime(System.currentTimeMillis());

        // The header is added before setAdapter, an order that older ListView versions require.
        adapter = new ChatGroupAdapter(getActivity(), chatGroupList);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        // need refresh
        refresh();
    }

    /**
     * Local-first load fills the shared list from the store. If the store is non-empty, the
     * adapter is updated and the list scrolls to position 1, past the first header. Only an empty
     * store triggers a server request, and that request's callback fills the list later.
     */
    public void refresh() {
        chatGroupList.clear();
        chatGroupList.addAll(mLocalDataManager.queryChatGroupAll());
        if (chatGroupList.size() > 0) {
            adapter.refresh(chatGroupList);
            listView.setSelection(1);
        } else {
            loadAllGroups();
        }

    }

    /**
     * Fetches every group from the server asynchronously. The callbacks stop the pull-down refresh
     * animation in every outcome, including an exception thrown while the request is issued.
     */
    private void loadAllGroups() {
        mLocalDataManager.queryChatGroupAll();

        try {
            String url = Config.getGroupListUrl();
            GStoneHttpClient client = GStoneHttpClient.create(true);
            client.get(getActivity(), url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // A missing or null "s" leaves the current list untouched, but the refresh
                        // below is still stopped.
                        if (!json.isNull("s")) {
                            JSONArray arr = json.getJSONArray("s");
                            displayAllGroups(arr);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 更新最近一次成功HTTP访问时间记录
                    listView.setLastRefreshTime(System.currentTimeMillis());
                    listView.stopRefresh();

                }

                @Override
                public void onFailure(int code, String description) {
                    listView.stopRefresh();
                    // The request can finish after the fragment has left its activity. No toast is
                    // shown then, because there is no context to show it in.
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
            // Set right after the first request is issued, so later pull-down refreshes pass
            // false.
            is_show_loading = false;
        } catch (Exception e) {
            listView.stopRefresh();
            e.printStackTrace();
        }
    }

    /**
     * Turns the server's group array into ChatGroupInfo objects sorted by latest message, and a
     * null array gives an empty list. An entry without "gi" or "mb" throws, and the entries after
     * it are skipped. The groups parsed before it are still sorted and returned.
     */
    public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr) {
        ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    ChatGroupInfo item = new ChatGroupInfo();
                    groupId = obj.getString("gi");
                    item.setGroupId(obj.getString("gi"));
                    item.setOwnerId(obj.optString("oi"));
                    item.setExpertId(obj.optInt("ei"));
                    item.setGroupName(obj.optString("gn"));
                    item.setOwnerName(obj.optString("on"));
                    item.setExpertName(obj.optString("en"));
                    item.setGroupType(obj.optInt("gt"));
                    ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
                    JSONArray memberArr = obj.getJSONArray("mb");
                    item.setMemberJson(memberArr.toString());
                    for (int j = 0; j < memberArr.length(); j++) {
                        JSONObject member = memberArr.getJSONObject(j);
                        MemberInfo mItem = new MemberInfo();
                        mItem.setMid(member.getString("i"));
                        mItem.setType(member.getInt("t"));
                        mItem.setName(member.optString("n"));
                        mItem.setHeadPath(member.optString("p"));
                        mItem.setCertifiStatus(member.optInt("sts"));
                        // A member is kept only when it has no "sas" key or "sas" is 0. For
                        // example, "sas":1 drops it from the member list. It still counts toward
                        // memberArr's length and stays in the stored member JSON.
                        if (member.has("sas")) {
                            if (member.optInt("sas") == 0) {
                                members.add(mItem);
                            }
                        } else {
                            members.add(mItem);
                        }

                    }
                    // Sets a fallback name for unnamed groups, based on the count of raw member
                    // entries. With exactly one entry, the current user's name is used. Larger
                    // groups get a name formatted from the filtered members only.
                    if (TextUtil.isEmpty(item.getGroupName())) {
                        if (1 == memberArr.length()) {
                            item.setGroupName(AppContext.getCurrentUser().getName());
                        } else {
                            item.setGroupName(CommonUtils.formatGroupName(members));
                        }
                    }
                    item.setAllMembers(members);
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sortChatGroup(list);
        return list;
    }

    /**
     * Sorts in place by each group's newest local message, newest first, with groups that have no
     * message placed after all others. Example: with last messages at 100 for c1 and 200 for c2,
     * compare returns 1, so the group at 200 comes first. An exception while querying leaves ret
     * at 0, treating the pair as equal.
     */
    private void sortChatGroup(ArrayList<ChatGroupInfo> groupList) {
        Collections.sort(groupList, new Comparator<ChatGroupInfo>() {
            @Override
            public int compare(ChatGroupInfo c1, ChatGroupInfo c2) {

                // 对消息进行排序
                int ret = 0;
                try {
                    String groupId1 = c1.getGroupId();
                    String groupId2 = c2.getGroupId();
                    EMMessage lastMsg1 = LocalDataManager.getInstance(getActivity())
                            .queryLastChatMessageByGroupId(groupId1);
                    EMMessage lastMsg2 = LocalDataManager.getInstance(getActivity())
                            .queryLastChatMessageByGroupId(groupId2);
                    if (lastMsg1 == null && lastMsg2 == null) {
                        return 0;
                    }
                    if (lastMsg1 == null) {
                        return 1;
                    }
                    if (lastMsg2 == null) {
                        return -1;
                    }
                    ret = lastMsg1.getMsgTime() == lastMsg2.getMsgTime() ? 0 : (lastMsg1.getMsgTime() < lastMsg2
                            .getMsgTime() ? 1 : -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        });
    }

    /**
     * Keeps the raw array text in listText and replaces the shared list with the parsed, sorted
     * groups. It then updates the adapter and writes the same groups to the store, so the next
     * refresh() finds them locally.
     */
    private void displayAllGroups(JSONArray arr) {
        try {
            listText = arr.toString();
            chatGroupList.clear();
            chatGroupList.addAll(loadChatGroup(arr));
            adapter.refresh(chatGroupList);
            mLocalDataManager.insertChatGroupList(chatGroupList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the list is reloaded from the store and re-sorted.
        this.hidden = hidden;
        if (!hidden) {
            sort();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().show();
        sort();
    }

    /**
     * Reloads the shared list from the store and sorts it before passing it to the adapter. The
     * adapter check skips all of this when the call comes before onActivityCreated has built the
     * adapter.
     */
    public void sort() {
        if (adapter != null) {
            chatGroupList.clear();
            chatGroupList.addAll(mLocalDataManager.queryChatGroupAll());
            LogUtil.i("chatallgroupfragment", "sort size:" + chatGroupList.size());
            sortChatGroup(chatGroupList);
            adapter.refresh(chatGroupList);
        }
    }

    /**
     * Only redraws the rows from the current list, without reloading or re-sorting.
     */
    public void refreshMessage() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    IBroadcastRecvHandler groupDestoryHandler;
    /**
     * Reacts only to the "group_destory" action, and the empty check skips intents without an
     * action. refresh() then reloads from the store, or from the server when the store is empty.
     */
    IBroadcastRecvHandler.RecvCallBack callBack = new IBroadcastRecvHandler.RecvCallBack() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtil.isEmpty(action)) {
                if (action.equals("group_destory")) {
                    refresh();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        groupDestoryHandler = new IBroadcastRecvHandler(callBack);
        IntentFilter filter = new IntentFilter();
        filter.addAction("group_destory");
        // The receiver is registered with the activity's LocalBroadcastManager on every attach,
        // and unregistered again in onDetach.
        LocalBroadcastManager.getInstance(activity).registerReceiver(groupDestoryHandler, filter);
    }

    @Override
    public void onDetach() {
        // The null check and the reset make a second detach do nothing.
        if (groupDestoryHandler != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupDestoryHandler);
            groupDestoryHandler = null;
        }
        super.onDetach();
    }

    /**
     * Replaces the shared list with groups parsed from the given array, without writing them to
     * the store. Sorting and notifying happen only once the adapter exists. Before that, the list
     * is filled but nothing is redrawn.
     */
    public void refresh(JSONArray groupList) {
        chatGroupList.clear();
        chatGroupList.addAll(loadChatGroup(groupList));
        if (adapter != null) {
            sortChatGroup(chatGroupList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A pull-down always goes to the server, unlike refresh(), which prefers the store.
     */
    @Override
    public void onRefresh() {
        loadAllGroups();
    }

    /**
     * Left empty because pull-to-load-more is disabled in onActivityCreated.
     */
    @Override
    public void onLoadMore() {

    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItemAtPosition goes through the list's adapter, which accounts for header
                    // rows, so the position is not adjusted here.
                    ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
                    IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
                    activity.onChatGroupItemClick(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A long press asks for confirmation and then calls the quit-group URL for that group.
        // Only a successful response deletes the group from the store and reloads the list through
        // sort(). A failure shows the server's description unless the fragment is detached.
        // Returning true consumes the long press, so it does not open the context menu registered
        // on the list.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("确定删除聊天会话吗？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            try {
                                String url = Config.getQuitGroupUrl(item.getGroupId());
                                GStoneHttpClient client = GStoneHttpClient.create(true);
                                client.get(getActivity(), url, new IJSONCallback() {

                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        mLocalDataManager.deleteChatGroup(item.getGroupId());
                                        sort();
                                        ToastUtils.makeText(getActivity(), "删除成功");
                                    }

                                    @Override
                                    public void onFailure(int code, String description) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
    }
}
