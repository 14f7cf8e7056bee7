/*
 * Filters a group list received from the activity by name and shows the matches, sorted by their
 * latest local message. The list arrives once, in onActivityCreated, as the "list" extra of the
 * activity's intent. Each call to search() stores the lowercased query and filters that list. A
 * non-empty result gets a fresh adapter, while an empty result hides the list and shows the
 * no-result view. An empty query clears the list.
 */
package com.velvato.exp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.TextUtil;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ChatGroupAdapter;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;

public class ChatAllHistorySearchFragment extends Fragment {
    private ListView listView;
    public RelativeLayout errorItem;
    public TextView errorText;
    private ChatGroupAdapter adapter;
    private JSONArray arr;
    private ArrayList<ChatGroupInfo> chatGroupList = new ArrayList<ChatGroupInfo>();
    private String searchText;
    private boolean hidden;
    private View noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_history_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        noResult = getView().findViewById(R.id.lv_search_no_result);

        // The list comes from the activity intent's "list" extra, which the group list screen
        // fills with its whole group list. filterGroup reads this field, so it is set here before
        // any search runs.
        chatGroupList = (ArrayList<ChatGroupInfo>) getActivity().getIntent().getSerializableExtra("list");
        listView = (ListView) getView().findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ChatGroupInfo item = (ChatGroupInfo) parent.getItemAtPosition(position);
                    IChatHistoryActivity activity = (IChatHistoryActivity) getActivity();
                    activity.onChatGroupItemClick(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    /**
     * Reruns the filter with the last query stored by search().
     */
    public void refresh() {
        filterGroup(searchText);

    }

    /**
     * Builds a new list of the groups whose lowercased name contains text. An unnamed group is
     * first given a name, which is written into the shared group object. That name is the current
     * user's name when one member exists, or else one formatted from the existing members.
     * Example: the query "ab" matches a group named "Lab Group", because "lab group" contains
     * "ab".
     */
    private void filterGroup(String text) {
        try {
            ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
            for (int i = 0; i < chatGroupList.size(); i++) {
                ChatGroupInfo chatGroup = chatGroupList.get(i);
                if (TextUtil.isEmpty(chatGroup.getGroupName())) {
                    if (1 == chatGroup.getExistMembers().size()) {
                        chatGroup.setGroupName(AppContext.getCurrentUser().getName());
                    } else {
                        chatGroup.setGroupName(CommonUtils.formatGroupName(chatGroup.getExistMembers()));
                    }
                }
                boolean fit = false;
                // the search text is lower-cased, so compare against the lower-cased name
                if (chatGroup.getGroupName().toLowerCase(Locale.getDefault()).contains(text)) {

                    fit = true;
                }
                if (fit) {
                    list.add(chatGroup);
                }
            }
            // Sorting happens before the views switch, so the adapter receives the final order.
            sortChatGroup(list);
            if (!list.isEmpty()) {
                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);
                }
                if (noResult.getVisibility() == View.VISIBLE) {
                    noResult.setVisibility(View.GONE);
                }
                // A new adapter is built for each non-empty result, and the list scrolls back to
                // the top.
                adapter = new ChatGroupAdapter(getActivity(), list);
                listView.setAdapter(adapter);
                listView.setSelection(0);
            } else {
                // An empty result keeps the old adapter, but the list is hidden and the no-result
                // view is shown.
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                }
                if (noResult.getVisibility() == View.GONE) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Lowercases the query with the default locale and keeps it for refresh(). An empty query
     * removes the adapter and shows the empty list rather than the no-result view. Any other query
     * runs the filter.
     */
    public void search(String text) {
        searchText = text.toLowerCase(Locale.getDefault());
        if (searchText == null || "".equals(searchText)) {
            listView.setAdapter(null);
            if (listView.getVisibility() == View.GONE) {
                listView.setVisibility(View.VISIBLE);
            }
            if (noResult.getVisibility() == View.VISIBLE) {
                noResult.setVisibility(View.GONE);
            }
        } else {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the same ordering as the group list screen: newest last message first and groups
     * without messages last. Any exception during the query counts the pair as equal.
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
}
