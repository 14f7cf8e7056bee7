/*
 * Searches a group's locally stored chat messages for a keyword and opens the group chat at a
 * chosen hit. initData reads the group id, title and a member JSON array from the intent, fills
 * name, avatar and certification maps keyed by member id, and loads the group's messages oldest
 * first from LocalDataManager. Tapping the search label opens a SearchDialog with this activity as
 * its Search callback; beginSearch scans on a one-thread pool and reports through mHandler to
 * handleSelfMsg, which fills the dialog's list. A tapped hit opens the group chat at the message's
 * saved index, and cancel restores the label and list visibility.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ChatLogAdapter;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.dialogs.SearchDialog;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊聊天记录
 */

public class FindChatLogActivity extends BaseActivity implements SearchDialog.Search {
    private TextView keyEdit;
    private ListView chatLogLstv;

    public String userName;
    public String toChatUser;
    public List<EMMessage> msgs;
    /**
     * Created once in beginSearch and handed to the adapter; later results replace its contents in
     * place, so the adapter always holds this same list object.
     */
    public List<EMMessage> result;
    private LocalDataManager mLocalDataManager;
    public String chatTitle = "";
    private ExecutorService mThreadPool;// 线程池
    private SearchDialog searchDialog;
    private ChatLogAdapter chatLogAdapter;
    private String mMemberStr;// 群成员json字符串
    private HashMap<String, String> mNameMap = new HashMap<String, String>();// 备注名称map，key为IMId，用于聊天时显示和读取
    private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();// 群成员头像map，key为IMId
    private HashMap<String, Integer> mCertifyhMap = new HashMap<String, Integer>();// 认证状态
    /**
     * Set true only when a tapped hit actually opened the chat; cancel reads it to decide whether
     * the activity's own list becomes visible.
     */
    public boolean canShowResult = false;

    @Override
    protected int setConentViewLayoutId() {
        return R.layout.activity_chat_log;
    }

    @Override
    public void resetNavigation() {
        centralTitle.setText("聊天记录");
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        keyEdit = (TextView) findViewById(R.id.tvSearch);
        chatLogLstv = (ListView) findViewById(R.id.common_lstv);
        // Starts hidden; only cancel makes it visible again, and only after a hit was opened.
        chatLogLstv.setVisibility(View.INVISIBLE);
        // A single worker thread, so scans run one at a time in the order they were submitted.
        mThreadPool = Executors.newFixedThreadPool(1);
        keyEdit.setText("关键字");
    }

    @Override
    protected void initData() {
        mLocalDataManager = LocalDataManager.getInstance(mContext);
        keyEdit.setOnClickListener(this);
        toChatUser = getIntent().getStringExtra("groupId");
        chatTitle = getIntent().getStringExtra("title");
        mMemberStr = getIntent().getStringExtra("group_member");
        try {
            // Each member object supplies "i" as the key for all three maps; if parsing fails
            // midway, entries already added stay and the remaining members are skipped.
            if (!Tools.isEmpty(mMemberStr)) {
                JSONArray memberJsonArray = new JSONArray(mMemberStr);
                for (int i = 0; i < memberJsonArray.length(); i++) {
                    JSONObject obj = memberJsonArray.getJSONObject(i);
                    mHeadPathMap.put(obj.optString("i"), obj.optString("p"));
                    mCertifyhMap.put(obj.optString("i"), obj.optInt("sts"));
                    mNameMap.put(obj.optString("i"), obj.optString("n"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // for群聊
        msgs = mLocalDataManager.queryChatMessageByGroupIdAsc(toChatUser);
        for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
            if (chatGroup.getGroupId().equals(toChatUser)) {
                if (!TextUtils.isEmpty(chatGroup.getGroupName())) {
                    userName = chatGroup.getGroupName();
                } else {
                    userName = CommonUtils.formatGroupName(chatGroup.getExistMembers());
                }
            }
        }
        // After this line userName holds the group id, and that is the value the item click passes
        // to the group chat.
        userName = toChatUser;

        if (msgs == null || msgs.isEmpty()) {
            // Only a notice; the screen stays open and a later search reports no result.
            ToastUtils.makeText(mContext, "暂未取到消息..");
        }
        chatLogLstv.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public void beginSearch(final String key) {
        if (isSearchOver) {
            /* 如果上次查找的结果还未回馈 就不能开始新的查询 */
            return;
        }

        // With nothing to scan, the no-result state is posted directly and the pool is not used.
        if (msgs == null || (msgs != null && msgs.isEmpty())) {
            isSearchOver = true;
            mHandler.sendEmptyMessage(-1);
            return;
        }
        if (result == null) {
            result = new ArrayList<EMMessage>();
        }
        mThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                // Each scan fills its own list; the shared one changes only on the UI thread.
                final List<EMMessage> found = new ArrayList<EMMessage>();
                // A key that Tools.isEmpty treats as empty posts -2, which hides both the result
                // list and the no-result view.
                if (Tools.isEmpty(key)) {

                    isSearchOver = true;
                    mHandler.sendEmptyMessage(-2);
                    return;
                }
                // msgs is ascending, so walking from the end lists the newest hits first; with
                // matches at indexes 0 and 2 of three messages, found becomes [message 2, message
                // 0].
                for (int i = msgs.size() - 1; i >= 0; i--) {

                    EMMessage emMsg = msgs.get(i);
                    MessageBody body = emMsg.getBody();

                    // Only text bodies are searched, using a case-sensitive substring match; every
                    // other body type never matches.
                    if (body instanceof TextMessageBody) {
                        String content = ((TextMessageBody) body).getMessage();

                        if (content.contains(key)) {
                            emMsg.progress = i;// 临时保存msg在数据中的位置 用于点击item跳转ChatActiviy
                            found.add(emMsg);
                        }
                    }

                }
                // Set before posting so the flag already reads true when handleSelfMsg runs and
                // clears it.
                isSearchOver = true;

                if (!found.isEmpty()) {
                    mHandler.obtainMessage(0, found).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Shared by the activity's list and each search dialog's list; every row item is an EMMessage
     * whose progress field holds its index in msgs.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        private EMMessage emMsg;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            canShowResult = false;
            int pos;

            if (!TextUtils.isEmpty(toChatUser)) {
                LogUtil.e("JULY", "chatTitle:===" + chatTitle);
                // A null item leaves canShowResult false and opens nothing.
                emMsg = (EMMessage) parent.getItemAtPosition(position);
                if (emMsg != null) {
                    pos = emMsg.progress;
                    canShowResult = true;
                    IntentUtils.goGroupChatActivity((Activity) mContext, userName, chatTitle, null, pos);
                }
            } else {
                LogUtil.e("JULY", "context.chatTitle isnull:===");
            }
        }
    };

    /**
     * True from the end of a scan until handleSelfMsg handles its message; beginSearch refuses to
     * start while it is true, so at most one result waits for delivery at a time.
     */
    private boolean isSearchOver = false;

    @Override
    protected boolean handleSelfMsg(Message msg) {
        // Cleared first, whatever the message code, so the next beginSearch is allowed to run.
        isSearchOver = false;

        LogUtil.e("JULY", "--------HANDLESELFMSG--------" + (result == null ? 0 : result.size()) + " what = " + msg.what);
        // 0 显示查询到的结果
        // -2 意味着查询为空
        // -1 意味着查询到的结果为空

        switch (msg.what) {
            // Every branch touches searchDialog, which only handleOnclick creates, so these
            // messages rely on the dialog having been opened first.
            case -2:
                searchDialog.chatLogLstv.setVisibility(View.GONE);
                searchDialog.searchNoResult.setVisibility(View.GONE);

                break;
            case -1:
                // If the no-result view is already showing nothing changes; otherwise the list is
                // hidden and the notice shown.
                if (searchDialog.searchNoResult.getVisibility() == View.GONE) {
                    searchDialog.chatLogLstv.setVisibility(View.GONE);
                    searchDialog.searchNoResult.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                // clear and addAll keep the same list object the adapter was built with, so the
                // adapter sees the new hits.
                result.clear();
                result.addAll((List<EMMessage>) msg.obj);
                if (searchDialog.chatLogLstv.getVisibility() == View.GONE
                        || searchDialog.searchNoResult.getVisibility() == View.VISIBLE) {
                    searchDialog.chatLogLstv.setVisibility(View.VISIBLE);
                    searchDialog.searchNoResult.setVisibility(View.GONE);
                }

                // The adapter is built once; a later tap creates a new SearchDialog whose list has
                // no adapter, so the existing one is reattached, while within one dialog updatUi
                // passes the refreshed list.
                if (chatLogAdapter == null) {
                    chatLogAdapter = new ChatLogAdapter(mContext, result);
                    searchDialog.chatLogLstv.setAdapter(chatLogAdapter);
                    chatLogAdapter.setMemberInfoMap(mNameMap, mHeadPathMap, mCertifyhMap);
                } else {

                    if (searchDialog.chatLogLstv.getAdapter() == null) {
                        searchDialog.chatLogLstv.setAdapter(chatLogAdapter);
                        chatLogAdapter.setMemberInfoMap(mNameMap, mHeadPathMap, mCertifyhMap);
                    } else {
                        chatLogAdapter.updatUi(result);
                    }
                }
                break;
            default:

                break;
        }

        return true;
    }

    @Override
    public void handleOnclick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                // Hidden while the dialog is open; cancel shows it again.
                keyEdit.setVisibility(View.GONE);
                searchDialog = new SearchDialog(mContext, this);
                searchDialog.show();
                searchDialog.chatLogLstv.setOnItemClickListener(mOnItemClickListener);
                break;
            default:
                break;
        }
    }

    @Override
    public void callActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void handleBroadCastReceiver(Context context, Intent intent) {

    }

    @Override
    public void cancel() {

        // The label returns in every case; list visibility then follows canShowResult, which the
        // item click sets.
        keyEdit.setVisibility(View.VISIBLE);

        if (canShowResult) {
            if (chatLogLstv.getVisibility() == View.INVISIBLE) {
                chatLogLstv.setVisibility(View.VISIBLE);
            }
        } else {
            if (chatLogLstv.getVisibility() == View.VISIBLE) {
                chatLogLstv.setVisibility(View.INVISIBLE);
            }
        }

    }

}
