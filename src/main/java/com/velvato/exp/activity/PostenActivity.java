/*
 * Shows one expert's header details and list of Posten entries, fetched from a remote endpoint,
 * and lets that expert add, edit or delete entries. getExpertData loads the name, grade, company
 * and the "pp" array into postenList, which backs the adapter, sorted newest timestamp first.
 * Adding and editing go through PostenEditeActivity for a result; onActivityResult copies the
 * adapter's list and hands it to uploadLawyerInf. That method applies the pending change from the
 * shared fields posten and checkedIndex, posts the whole list, and updates the adapter in its
 * success callback. Deletion changes the adapter first and then uploads. A receiver registered in
 * onCreate and unregistered in onDestroy reloads the data when a particular chat message arrives.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.PostenListAdapter;
import com.velvato.exp.data.Posten;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.DeletePop;
import com.velvato.exp.widget.TipsDialog;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one expert's entries; the owner sees add, edit and delete controls, and everyone else
 * gets a read-only list.
 */
public class PostenActivity extends Activity implements View.OnClickListener {

    /**
     * Position of the row last long-pressed, read by the popup listener when delete is chosen; it
     * is set only when editable is true.
     */
    private int deleteWhichItem;
    /**
     * These codes are also the mode argument of uploadLawyerInf; the delete code starts no
     * activity and only selects the delete branch there.
     */
    public static final int EDITE_POSTEN_REQUEST_CODE = 1000;
    public static final int ADD_NEW_POSTEN_REQUEST_CODE = 1001;
    public static final int DELE_POSTEN_REQUEST_CODE = 1002;
    private ListView postenListView;
    private PostenListAdapter adapter;
    /**
     * Passed to the adapter in initView; getExpertData clears and refills this same instance and
     * then notifies the adapter, rather than replacing it.
     */
    private ArrayList<Posten> postenList = new ArrayList<Posten>();
    private SimpleDraweeView circleImageView;
    /**
     * Row position of the entry being edited, set on item click and read by uploadLawyerInf both
     * to replace the entry and, on success, to reset that adapter row.
     */
    private int checkedIndex;
    /**
     * posten is the entry returned by the editor, read by uploadLawyerInf and again inside its
     * success callback at callback time; postenChoosed is the entry as it was when clicked, used
     * to skip uploads with no change.
     */
    private Posten posten, postenChoosed;
    private TipsDialog tip_dialog;
    private TextView tvName, tvCompany, tvGrade, tvNoPostenData, tvAddMore;
    private String mHeadPath;
    private boolean mIsCertified = false;
    /**
     * Id of the expert being shown, used in the info request and compared with the current user's
     * uid to decide editable.
     */
    private int eid;
    private DeletePop menuWindow;

    private RefreshNewInfoBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posten);
        // initView must run before initActionBar, because the editable check there compares
        // against the eid set here; getExpertData also needs eid and the views bound here.
        initView();
        initActionBar();
        getExpertData();
        // register receiver that refreshes the info on new server messages
        registerRefreshNewInfoReceiver();
    }

    private void initView() {
        // The expert id defaults to the current user's uid when no "ei" extra is given. Only then
        // is getCurrentUser() called, without a null check, unlike initActionBar.
        eid = getIntent().hasExtra("ei") ? getIntent().getIntExtra("ei", 0)
                : AppContext.getCurrentUser().getUid();
        mHeadPath = getIntent().getStringExtra("head_path");
        mIsCertified = getIntent().getBooleanExtra("is_certified", false);
        postenListView = (ListView) findViewById(R.id.posten_list_view);
        adapter = new PostenListAdapter(PostenActivity.this, postenList);
        postenListView.setAdapter(adapter);
        tvName = (TextView) findViewById(R.id.intro_name_tv);
        tvCompany = (TextView) findViewById(R.id.intro_company_tv);
        tvGrade = (TextView) findViewById(R.id.intro_grade_tv);
        tvNoPostenData = (TextView) findViewById(R.id.posten_no_data_tv);
        circleImageView = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
        tvAddMore = (TextView) findViewById(R.id.lawyer_posten_add_more_tv);
        tvAddMore.setOnClickListener(this);
        // Clicks open the editor only for the owner, remembering both the row position and the
        // original entry for the comparison in onActivityResult.
        postenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editable) {
                    checkedIndex = position;
                    Intent intent = new Intent(getApplicationContext(), PostenEditeActivity.class);
                    Bundle bundle = new Bundle();
                    postenChoosed = adapter.getItem(position);
                    bundle.putSerializable("posten", adapter.getItem(position));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, EDITE_POSTEN_REQUEST_CODE);
                }
            }
        });
        /**
         * 长按删除前提示对话框
         */
        postenListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {

                // Returning true consumes the long press so no click follows; for non-owners false
                // lets normal handling continue.
                if (editable) {
                    deleteWhichItem = position;
                    menuWindow = new DeletePop(PostenActivity.this, itemsOnClick);
                    // The popup's tv_delete view is hidden before showing; the delete choice
                    // itself arrives in itemsOnClick through btn_delete.
                    menuWindow.tv_delete.setVisibility(View.GONE);
                    // 显示窗口
                    menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    return true;
                }
                return false;
            }
        });
        // The header image comes from the head_path intent extra, not from the server response
        // that fills the other header fields.
        circleImageView.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
        if (mIsCertified) {
            findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除成果
     */
    private void deleteItem(int deleteWhichItem) {
        // The adapter row is removed first, and then the adapter's remaining list is uploaded in
        // delete mode, which sends it unchanged.
        adapter.deleteItem(deleteWhichItem);
        uploadLawyerInf(adapter.getCurrentList(), DELE_POSTEN_REQUEST_CODE);
        // Shows the placeholder text instead of the list once the last entry is gone.
        if (adapter.getCurrentList().size() > 0) {
            tvNoPostenData.setVisibility(View.GONE);
            postenListView.setVisibility(View.VISIBLE);
        } else {
            tvNoPostenData.setVisibility(View.VISIBLE);
            postenListView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when a current user exists and that user's uid equals eid; with no user it stays
     * false, hiding the add button and ignoring clicks and long presses.
     */
    private boolean editable;

    /**
     * 初始化Action bar
     */
    private void initActionBar() {

        AppUser user = AppContext.getCurrentUser();
        if (user != null) {
            editable = user.getUid() == eid;
        }
        // getActionBar can return null, for example under a theme without an action bar; the whole
        // custom bar setup is then skipped.
        ActionBar actionBar = PostenActivity.this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // 创建actionbar自定义布局对象
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View actionbarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionbarLayout, layout);
            actionbarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PostenActivity.this.finish();
                        }
                    });
            TextView tvTitle = (TextView) actionbarLayout
                    .findViewById(R.id.actionbar_custom_tv);
            tvTitle.setText("发表物");
            // edite actionbar right text view.
            TextView tvEdite = (TextView) findViewById(R.id.actionbar_custom_right_tv);
            if (editable) {
                tvEdite.setVisibility(View.VISIBLE);
            } else {
                tvEdite.setVisibility(View.GONE);
            }
            tvEdite.setText("添加");
            tvEdite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostenActivity.this, PostenEditeActivity.class);
                    Bundle bundle = new Bundle();
                    // A blank entry with four empty strings is sent; onActivityResult compares the
                    // returned entry with an equal blank one to detect that nothing was filled in.
                    Posten posten = new Posten("", "", "", "");
                    bundle.putSerializable("posten", posten);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ADD_NEW_POSTEN_REQUEST_CODE);
                }
            });
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed before acting; the delete runs only when a connection is
        // available, otherwise a toast is shown and the row stays.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_delete:
                    if (Tools.isConnection(getApplicationContext()))
                        deleteItem(deleteWhichItem);
                    else
                        ToastUtils.makeText(getApplicationContext(),
                                "当前网络不可用，请检查网络连接", 1);
                default:
                    break;
            }
        }

    };

    /**
     * 删除提示对话框的按钮监听
     */
    View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

        // Handles the tip dialog's buttons: OK deletes the row at deleteWhichItem without the
        // connectivity check itemsOnClick makes, and cancel only dismisses.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tip_cancle:
                    tip_dialog.dismiss();
                    break;
                case R.id.btn_tip_ok:
                    deleteItem(deleteWhichItem);
                    tip_dialog.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * 添加或者编辑后更新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode isn't checked; any result without a re_posten extra, such as leaving the
        // editor without saving, is ignored.
        if (data == null || !data.hasExtra("re_posten")) return;
        // A copy is passed so that uploadLawyerInf's set or add touches only the copy; the adapter
        // itself changes only in the upload's success callback.
        ArrayList<Posten> list = new ArrayList<Posten>();
        list.addAll(adapter.getCurrentList());
        if (requestCode == EDITE_POSTEN_REQUEST_CODE) {
            posten = (Posten) data.getSerializableExtra("re_posten");
            // The returned title is overwritten with the original one, so the equality check and
            // the upload reflect only the other fields.
            posten.setTitle(postenChoosed.getTitle());
            // An upload happens only when Posten.equals reports a difference from the entry as it
            // was when clicked.
            if (!posten.equals(postenChoosed)) {
                Log.v("re_psoten", posten.toString());
                uploadLawyerInf(list, EDITE_POSTEN_REQUEST_CODE);
            }
        } else if (requestCode == ADD_NEW_POSTEN_REQUEST_CODE) {
            posten = (Posten) data.getSerializableExtra("re_posten");
            // A new entry that still equals the blank template is treated as nothing entered and
            // not uploaded.
            if (!posten.equals(new Posten("", "", "", ""))) {
                Log.v("re_psoten_new", posten.toString());
                tvNoPostenData.setVisibility(View.GONE);
                uploadLawyerInf(list, ADD_NEW_POSTEN_REQUEST_CODE);
                postenListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getExpertData() {
        if (!Tools.isConnection(getApplicationContext())) {
            ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
            return;
        }

        // The expert id is appended as the ei query parameter; the request is sent with
        // authorization enabled.
        String url = "https://service.example/exp/ExpertInfo.do?v=2.2.2&ei=" + eid;
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        tvName.setText(response.optString("n", ""));
                        tvGrade.setText(response.optString("g", ""));
                        tvCompany.setText(response.optString("cn", ""));
                        // postenList is cleared only when the response has "pp"; without that key
                        // the old entries remain but the list view is hidden behind the
                        // placeholder.
                        if (response.has("pp")) {
                            postenList.clear();
                            JSONArray jsonArray_paper = response.getJSONArray("pp");
                            if (jsonArray_paper.length() > 0) {
                                tvNoPostenData.setVisibility(View.GONE);
                                postenListView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray_paper.length(); i++) {
                                    // Each element maps pt to title, j to journal, pd to content,
                                    // t to timestamp and l to url, and any missing key becomes an
                                    // empty string.
                                    JSONObject object = (JSONObject) jsonArray_paper.get(i);
                                    Posten paper = new Posten();
                                    paper.setTitle(object.optString("pt", ""));
                                    paper.setJournal(object.optString("j", ""));
                                    paper.setContent(object.optString("pd", ""));
                                    paper.setTimewstamp(object.optString("t", ""));
                                    paper.setUrl(object.optString("l", ""));
                                    postenList.add(paper);
                                }
                                Log.v("posten_response", postenList.toString());
                            } else {
                                tvNoPostenData.setVisibility(View.VISIBLE);
                                postenListView.setVisibility(View.GONE);
                            }
                        } else {
                            tvNoPostenData.setVisibility(View.VISIBLE);
                            postenListView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // Sorts by timestamp parsed as a long, largest first: with "1500" and "1400",
                    // 1500 > 1400 gives -1, so 1500 comes first. Equal stamps return 1, and a
                    // non-numeric stamp throws inside parseLong, which is caught, giving 0.
                    Collections.sort(postenList, new Comparator<Posten>() {
                        @Override
                        public int compare(Posten lhs, Posten rhs) {
                            int comp = 0;
                            try {
                                long tsLeft = Long.parseLong(lhs.getTimewstamp());
                                long tsRight = Long.parseLong(rhs.getTimewstamp());
                                comp = tsLeft > tsRight ? -1 : 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return comp;
                        }
                    });
                    // Notifying after the sort makes the list show the sorted order.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String description) {
                    // The toast text is derived from the failure code alone; the description
                    // argument isn't shown.
                    ToastUtils.makeText(getApplicationContext(),
                            Utility.getErrorCodeDescription(code), 1);
                }
            }, true);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name: edit and add get onActivityResult's copy,
     * and delete gets the adapter's current list.
     */
    private void uploadLawyerInf(final ArrayList<Posten> postenList, final int requestCode) {
        if (!Tools.isConnection(getApplicationContext())) {
            ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
            return;
        }
        String url = "https://service.example/exp/ModifyInfo.do?v=2.2.2";
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        RequestParams params = new RequestParams();
        JSONArray postenJsonArray = new JSONArray();
        // Edit replaces the entry at checkedIndex with the field posten and add appends it, while
        // delete mode sends the list as given. With three entries and checkedIndex 1, entries 0,
        // the edited one and 2 are sent.
        if (requestCode == EDITE_POSTEN_REQUEST_CODE) {
            postenList.set(checkedIndex, posten);
        } else if (requestCode == ADD_NEW_POSTEN_REQUEST_CODE) {
            postenList.add(posten);
        }
        // Each entry is sent with the keys pt, pd, t, j and l, the same keys getExpertData reads.
        for (int i = 0; i < postenList.size(); i++) {
            JSONObject jo = new JSONObject();
            Posten posten = postenList.get(i);
            try {
                jo.put("pt", posten.getTitle());
                jo.put("pd", posten.getContent());
                jo.put("t", posten.getTimewstamp());
                jo.put("j", posten.getJournal());
                jo.put("l", posten.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postenJsonArray.put(jo);
        }
        // The full list, not just the changed entry, goes in the pp parameter.
        params.put("pp", postenJsonArray);
        try {
            client.post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("BUG", json.toString());
                    // In delete mode the adapter row is already gone, so only a refresh is needed.
                    if (requestCode == DELE_POSTEN_REQUEST_CODE) {
                        ToastUtils.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_LONG);
                        adapter.notifyDataSetChanged();
                    } else if (requestCode == EDITE_POSTEN_REQUEST_CODE) {
                        // The field posten is read here when the response arrives, not when the
                        // request was built.
                        adapter.resetData(checkedIndex, posten);
                        ToastUtils.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_LONG);
                    } else if (requestCode == ADD_NEW_POSTEN_REQUEST_CODE) {
                        adapter.addNewPosten(posten);
                        ToastUtils.makeText(getApplicationContext(), "添加成功!", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.makeText(getApplicationContext(), "上传成功!", Toast.LENGTH_LONG);
                        adapter.notifyDataSetChanged();
                    }
                    Log.e("BUG", "===========>>" + adapter.getCurrentList().size());
                }

                @Override
                public void onFailure(int code, String description) {
                    ToastUtils.makeText(getApplicationContext(),
                            Utility.getErrorCodeDescription(code), 1);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* Refresh New Infomation ...
     * use broadcast receiver in activity to re-connection server and refresh lawyer infomations.
     */
    private void registerRefreshNewInfoReceiver() {
        try {
            // The receiver is registered only while the chat library reports a login; otherwise
            // receiver stays null, which the unregister step checks. Any exception is caught and
            // only logged, and then nothing is registered.
            if (GStoneChatLib.getIsLogined()) {
                receiver = new RefreshNewInfoBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                        .getNewMessageBroadcastAction());
                intentFilter.setPriority(11);
                registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterRefreshNewInfoReceiver() {
        try {
            // The null check lets onDestroy run when nothing was registered; resetting the field
            // to null makes a second call do nothing, and exceptions are ignored.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshInfo();
        }
    }

    private void refreshInfo() {
        // Looks up the conversation named "admin", returning when there is none.
        EMConversation conv = EMChatManager.getInstance().getConversation("admin");
        if (conv == null) return;
        try {
            // Reloads only when that conversation has messages and its last message's int
            // attribute "nt" equals 11, with a missing attribute read as 0; getExpertData repeats
            // the network check below.
            if (conv.getMsgCount() != 0 && conv.getLastMessage().getIntAttribute("nt", 0) == 11) {
                if (!Tools.isConnection(getApplicationContext())) {
                    ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
                    return;
                }
                getExpertData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here so broadcasts no longer reach this activity after it
        // is destroyed.
        super.onDestroy();
        // unregister the refresh receiver
        unregisterRefreshNewInfoReceiver();
    }
}
