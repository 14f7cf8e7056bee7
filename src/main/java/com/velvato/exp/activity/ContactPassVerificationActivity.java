/*
 * Shows the profile of a contact passed in under the "ContactInfo" intent extra, from an incoming
 * friend notice, and lets the user accept the contact, call them or discard the notice. onCreate
 * builds the views first, then getData copies the extra into fields and feedDate fills in local
 * values before asking the server for user or expert details, picked by the uri's first letter.
 * Accepting posts operation 4 to the buddy endpoint; on success the contact is written to the
 * local database and the caller gets back the uri and operation code before the screen closes.
 * Discarding removes the chat notice and returns operation 3 without a server call, while a 1012
 * failure reloads the whole buddy list into the database.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.content.PhonebookMgr;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 如果别人添加你，你通过后展示的界面
 */
public class ContactPassVerificationActivity extends Activity implements View.OnClickListener{
    /**
     * Filled by feedDate through Utility.setAvatar with uri + ".png", falling back to the large
     * default head drawable.
     */
    private CircleImageView circleImageView;
    private TextView tvName;
    private TextView tvGrade;
    private TextView tvCompany;
    private TextView tvSignature;
    private TextView tvIntroduction;
    private TextView tvPhone;
    private RelativeLayout rlDetail;
    private LinearLayout llphone;
    private ImageButton ibAgree;
    private ImageButton ibDelete;
    /**
     * Starts as "" and is replaced only by a non-empty msg id from the extra, so it is never null
     * when removeNotification receives it.
     */
    private String msgID = "";
    /**
     * Its first character picks the remote lookup and the rest is the id; for example "u42"
     * becomes uid=42 for the user-info request.
     */
    private String uri;
    /**
     * Forced to 0 for "u" uris and overwritten from the server's "t" field for "e" uris; both
     * values are written back into groupMember.
     */
    private int type;
    /**
     * Starts as the extra's number but is replaced by the expert's "m" field when the expert
     * lookup succeeds.
     */
    private String phoneNumber;
    private String name;
    /**
     * Self-reference used as the context in the 1012 reload and in cacheContactBuddy.
     */
    private ContactPassVerificationActivity mActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_pass_verification);
        mActivity = ContactPassVerificationActivity.this;
        initActionBar();
        // Must run before getData, because feedDate writes straight into the views found here.
        initView();
        getData();
    }

    /**
     * The launching intent must carry a ContactInfo under "ContactInfo"; it is dereferenced at
     * once, with no null check.
     */
    private void getData() {
        groupMember = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
        Log.v("groupMember", groupMember.toString());
        phoneNumber = groupMember.getPhoneNumber();
        uri = groupMember.getUsr_uri();
        name = groupMember.getName();
        if (groupMember.getMsgId() != null && !"".equals(groupMember.getMsgId())){
            msgID = groupMember.getMsgId();
        }
        Log.v("msgID", msgID);
        type = groupMember.getType();
        feedDate();
    }

    /**
     * Shows the local name, number and avatar first; the remote callbacks may later overwrite
     * name, company and signature. uri must be non-null, and a uri starting with neither "u" nor
     * "e" gets no remote lookup.
     */
    private void feedDate() {
        Utility.setAvatar(this, uri + ".png", circleImageView, R.drawable.contacts_default_head_big);
        tvName.setText(name);
        tvPhone.setText(name + " " + phoneNumber);
        // Plain users are stored with type 0, so that value is what insertContactBuddy later
        // receives if the user accepts.
        if (uri.startsWith("u")){
            type = 0;
            groupMember.setType(type);
            getUsrInfo(uri);
        } else if (uri.startsWith("e")){
            getExpData(uri);
        }
    }
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBar_main = inflater.inflate(R.layout.actionbar_my_custom, null);
            // MATCH_PARENT in both directions lets the custom bar fill the whole action bar area.
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBar_main, layout);
            actionBar_main.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactPassVerificationActivity.this.finish();
                        }
                    });
            TextView tv = (TextView) actionBar_main.findViewById(R.id.actionbar_custom_tv);
            tv.setText("个人简介");
        }
    }

    /**
     * All four click targets share this activity as their listener and are told apart by view id
     * in onClick.
     */
    private void initView() {
        circleImageView = (CircleImageView) findViewById(R.id.contact_pass_verification_civ);
        tvName = (TextView) findViewById(R.id.contact_pass_verfication_name_tv);
        tvGrade= (TextView) findViewById(R.id.contact_pass_verfication_grade_tv);
        tvCompany= (TextView) findViewById(R.id.contact_pass_verfication_company_tv);
        tvSignature = (TextView) findViewById(R.id.contact_pass_verfication_signature);
        tvIntroduction = (TextView) findViewById(R.id.contact_pass_verfication_brief_intro_tv);
        tvPhone = (TextView) findViewById(R.id.contact_pass_verfication_phone_tv);
        rlDetail = (RelativeLayout) findViewById(R.id.contact_pass_verifiction_rl);
        llphone = (LinearLayout) findViewById(R.id.contact_pass_verfication_phone_ll);
        ibAgree = (ImageButton) findViewById(R.id.contact_pass_verfication_btn);
        ibDelete = (ImageButton) findViewById(R.id.contact_pass_verfication_delete_btn);

        rlDetail.setOnClickListener(this);
        llphone.setOnClickListener(this);
        ibAgree.setOnClickListener(this);
        ibDelete.setOnClickListener(this);


    }

    /**
     * Set in getData and then changed by feedDate, getExpData and contactsOperation; on accept
     * this same object is inserted as a buddy.
     */
    private ContactInfo groupMember;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contact_pass_verifiction_rl:
                IntentUtils.goFriendInfoActivity(ContactPassVerificationActivity.this, uri);
                break;
            case R.id.contact_pass_verfication_btn:
                // Passing "" as the message means the "m" key is left out of the request.
                contactsOperation(4, uri, "");
                break;
            case R.id.contact_pass_verfication_phone_ll:
                phoneCall(phoneNumber);
                break;
            // Discarding returns operation 3, the same code contactsOperation reports for
            // operation 5, but it skips the server.
            case R.id.contact_pass_verfication_delete_btn:
                removeNotification(msgID);
                Intent intent = new Intent();
                intent.putExtra("uri", uri);
                intent.putExtra("operation", 3);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the profile of a plain user by the id after the prefix. Signature and company are
     * always set, even to "" when absent, while the name changes only when "nn" is present and
     * non-empty. Failures are only logged.
     */
    private void getUsrInfo(String uri) {
        String usr_id = uri.substring(1);
        String url = "https://api.service-host.example/exp/UserInfo.do?v=2.2.2&uid=" + usr_id;
        try {
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.v("usr_info", json.toString());
                    tvSignature.setText(json.optString("s"));
                    tvCompany.setText(json.optString("co"));
                    if(json.has("nn")){
                        try {
                            if (!json.getString("nn").equals("")) tvName.setText(json.getString("nn"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The phone row is shown only when the number exactly matches an entry in the
                    // device phonebook.
                    if(getLocalPhoneList().contains(phoneNumber)){
                        llphone.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    Log.v("get_usr_info_err", description + code);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole phonebook through PhonebookMgr on every call and keeps only the numbers, in
     * phonebook order.
     */
    private ArrayList<String> getLocalPhoneList() {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        ArrayList<String> localPhoneList = new ArrayList<>();
        PhonebookMgr.getPhonebookMobile(this, contacts);
        for (int i = 0; i < contacts.size(); i++) {
            localPhoneList.add(contacts.get(i).getPhoneNumber());
        }
        return localPhoneList;
    }

    /**
     * Fetches an expert profile by the id after the "e" prefix and replaces the phone number and
     * type with the server's values.
     */
    private void getExpData(String uri) {
        final String exp_id = uri.substring(1);
        String url = "https://api.service-host.example/exp/ExpertInfo.do?v=2.2.2&ei=" + exp_id;
        try {
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        Log.v("exp_info", json.toString());
                        phoneNumber = json.optString("m");
                        // getInt throws if "t" is missing or not a number; the outer catch then
                        // skips every later update in this callback, including
                        // groupMember.setType.
                        type = json.getInt("t");
                        if (getLocalPhoneList().contains(phoneNumber)) {
                            llphone.setVisibility(View.VISIBLE);
                            // The phone text is rewritten here because phoneNumber may now differ
                            // from the value feedDate showed.
                            tvPhone.setText(name + " " + phoneNumber);
                        }
                        tvGrade.setText(json.optString("g"));
                        tvCompany.setText(json.optString("cn"));
                        tvIntroduction.setText(json.optString("ed"));
                        tvSignature.setText(json.optString("s"));
                        groupMember.setType(type);
                        if(json.has("nn")){
                            try {
                                if (!json.getString("nn").equals("")) tvName.setText(json.getString("nn"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    Log.v("get_exp_info_err", description + code);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"o": operation, "u": uri} to Config.getBuddyUrl(), adding "m" only when msg is
     * non-empty. On success the result intent always carries the uri, plus an operation extra only
     * for codes 4 and 5, and the activity finishes. A JSON or client error is only printed, and
     * nothing is returned to the caller.
     */
    private void contactsOperation(final int operation, final String uri, String msg){
        String url = Config.getBuddyUrl();
        try {
            JSONObject params = new JSONObject();
            params.put("o", operation);
            params.put("u", uri);
            if(msg != null && !"".equals(msg)){
                params.put("m", msg);
            }
            GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.v("operation_json", json.toString());
                    ToastUtils.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    intent.putExtra("uri", uri);
                    // Operation 5 clears the chat notice and is reported to the caller as 3.
                    if(operation == 5){
                        removeNotification(msgID);
                        intent.putExtra("operation", 3);
                    } else if (operation == 4) {
                        groupMember.setRelation(1);
                        groupMember.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
                        String pinyin = CharacterParser.getInstance().converterToPinYin(groupMember.getName());
                        // Uses the upper-cased first letter of the name's pinyin; if the converter
                        // returns "zhangsan", sortString is "Z", while an empty pinyin gives "",
                        // which fails the [A-Z] test and becomes "#".
                        String sortString = TextUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]")) {
                            groupMember.setSortLetters(sortString.toUpperCase());
                        } else {
                            groupMember.setSortLetters("#");
                        }
                        // Writes the accepted contact, then updates the uri's notice with 9 and
                        // 1001 and deletes its notice with 1000, all for the current user.
                        LocalDataManager.getInstance(ContactPassVerificationActivity.this).insertContactBuddy(groupMember);
                        LocalDataManager.getInstance(ContactPassVerificationActivity.this).updateContactInfoNotice(AppContext.getCurrentUser().getUid(), uri, 9, 1001);
                        LocalDataManager.getInstance(getApplicationContext()).deleteContactInfoNotice(AppContext.getCurrentUser().getUid(), uri, 1000);
                        // Drops MainActivity's static set of address-book ids after a buddy is
                        // added.
                        MainActivity.ADDRESS_BOOK_IDS_SET = null;
                        intent.putExtra("operation", 4);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String description) {
                    Log.v("operation_err", description + code);
                    // Only code 1012 starts a full buddy-list reload; other failures are just
                    // logged, and the activity stays open without a result.
                    if(code == 1012){
                        // 从服务器重新拉取通讯录并更新本地db
                        getAddressBookData(mActivity);
                    }
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts an ACTION_CALL intent, which dials at once rather than opening the dialer, only when
     * SysUtils.getSIMStateCheck passes.
     */
    private void phoneCall(String phone){
        if (SysUtils.getSIMStateCheck(this)) {
            Intent phoneIntent = new Intent("android.intent.action.CALL");
            phoneIntent.setData(Uri.parse("tel:" + phone));
            startActivity(phoneIntent);
        }
    }

    private void removeNotification(String msgID){
        // Notices live in the conversation with the "admin" account, and the message is removed by
        // its id.
        EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
        conversation.removeMessage(msgID);
    }

    /**
     * Builds a text message carrying the notification type, name and uri as attributes.
     */
    private EMMessage makeRepresentMessage(int notify_type, String contactName, String itsName, String uri) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute("nm", itsName);
        message.setAttribute("nt", notify_type);
        message.setAttribute("u", uri);
        ContactInfo groupMember = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
        // The recipient is the msg id read again from the intent extra, not from the groupMember
        // field.
        message.setTo(groupMember.getMsgId());
        TextMessageBody body = new TextMessageBody(contactName);
        message.addBody(body);
        return message;
    }

    private void insertEMMessageIntoDB(String msgId){
        // Only the notice insert below leaves a lasting effect: groupMember is stored with trade
        // type 1001, tag 2, the current time and the current user's uid.
        EMChatManager.getInstance().getConversation("admin");
        makeRepresentMessage(1001, "MY_CONTACT", name, uri);
        groupMember.setTradeType(1001);
        groupMember.setMsgTime(System.currentTimeMillis());
        groupMember.setTag(2);
        groupMember.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
        LocalDataManager.getInstance(ContactPassVerificationActivity.this).insertContactInfoNotice(groupMember);
    }

    /**
     * 获取通讯录所有信息，并缓存至db中
     */
    public void getAddressBookData(final Context context){
        // Builds a fresh client with authorization enabled and GETs the buddy list; the "s" array
        // is cached using mActivity, not the context argument.
        GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
        gStoneHttpClient.setEnableAuthorization(true);
        String url = "https://api.service-host.example/exp/BuddyList.do?v=2.2.2";
        try {
            gStoneHttpClient.get(context, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.v("JSONArray", jsonObject.toString());
                    // A response without "s" is logged and otherwise ignored.
                    if(jsonObject.has("s")){
                        JSONArray array = jsonObject.optJSONArray("s");
                        cacheContactBuddy(mActivity, array);
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    Log.v("err", code + ": " + description);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将通讯录联系人逐个写入db
     */
    public void cacheContactBuddy(Context context, JSONArray array){
        // Turns each array entry into a ContactInfo for the current user and inserts it, so
        // entries are written one by one as the loop goes.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject buddy = (JSONObject) array.get(i);
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
                // Entries without an "n" key get the placeholder name "未填写姓名".
                String name = buddy.optString("n", "未填写姓名");
                contactInfo.setName(name);
                contactInfo.setUsr_uri(buddy.optString("u"));
                // Each entry's uri is also added to the set returned by
                // MainActivity.getAddressBookIdsSet.
                MainActivity.getAddressBookIdsSet(context).add(buddy.optString("u"));
                contactInfo.setType(buddy.optInt("t"));
                int relation = buddy.optInt("r");
                contactInfo.setRelation(relation);
                String pinyin = CharacterParser.getInstance().converterToPinYin(name);
                // Unlike contactsOperation, an empty pinyin leaves sortLetters unset here instead
                // of using "#".
                if (!TextUtils.isEmpty(pinyin)) {
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        contactInfo.setSortLetters(sortString.toUpperCase());
                    } else {
                        contactInfo.setSortLetters("#");
                    }
                }
                // Only relation 1 or 2 marks the contact as registered and in the friend list;
                // other values leave both flags at their defaults.
                if (relation == 1 || relation == 2) {
                    contactInfo.setRegistered(true);
                    contactInfo.setInFriendList(true);
                }
                LocalDataManager.getInstance(context).insertContactBuddy(contactInfo);
                // finish is called after every inserted entry, and the loop still goes on to write
                // the rest of the array.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
