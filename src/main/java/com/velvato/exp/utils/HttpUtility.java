/*
 * Sends the app's network requests and acts on their replies: verification codes, update checks,
 * creating chat groups and signing in to the chat service. Each request method builds its URL or
 * parameters and hands them to GStoneHttpClient with an IJSONCallback. All follow-up work (toasts,
 * dialogs, opening the group chat) happens inside onSuccess, and every onFailure is empty, so a
 * failed request has no visible effect. The group methods share state with MainActivity through
 * CHAT_GROUP_LIST and CHAT_GROUP_IDS_SET.
 */
package com.velvato.exp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.UpgradeDialog;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.service.UpdateService;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义网络访问类
 **/
public class HttpUtility {

    /**
     * Shared client handed out by getClient; the static block below gives it the user agent before
     * any caller can reach it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        setUserAgent(client);
    }

    /**
     * The user agent is the app tag and version, then the kernel version from os.version, the
     * device model and the device serial, joined by slashes.
     */
    public static void setUserAgent(AsyncHttpClient client) {
        String userAgent = "exp/2.2.2/"
                + System.getProperty("os.version") + "/"
                + android.os.Build.MODEL + "/" + android.os.Build.SERIAL;
        client.setUserAgent(userAgent);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Each call returns a new client, separate from the shared one, configured with the same user
     * agent.
     */
    public static AsyncHttpClient createClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        setUserAgent(client);
        return client;
    }


    /**
     * Requests a verification code for phoneNum and shows a toast when the server answers. The
     * country code is URL-encoded first, because a raw plus sign in a query string is read as a
     * space. For example, "+852" becomes "%2B852", while anything containing "+86" is replaced
     * outright by "%2B86". The auth flag is passed straight to GStoneHttpClient.create.
     */
    public static void getSMVerifyCode(Integer type, String countCode, String phoneNum, final Context context, boolean auth) {
        String url = null;
        String renderStr;
        if (!Tools.isEmpty(countCode)) {
            if (countCode.contains("+86")) {
                countCode = "%2B86";
            } else if (countCode.startsWith("+")) {
                countCode = countCode.replace("+", "%2B");
            }
        }
        // A null type picks the shorter URL: without the ac parameter when countCode is null, with
        // it otherwise. A non-null type always sends pn, ac and t together.
        if (type == null || "".equals(type)) {//默认类型
            if (type == null && countCode == null) {
                url = "https://api.example/comm/Verify.do?v=2.2.2" + "&pn=" + phoneNum;
            } else if (type == null && countCode != null) {
                url = "https://api.example/comm/Verify.do?v=2.2.2" + "&pn=" + phoneNum + "&ac=" + countCode;
            }
        } else {
            url = "https://api.example/comm/Verify.do?v=2.2.2" + "&pn=" + phoneNum + "&ac=" + countCode + "&t=" + type;
        }

        // Type 1 gets the message that the code will arrive by voice call; every other value,
        // including null, gets the text-message notice. The null check comes first so the unboxing
        // comparison never runs on null.
        if (type != null && type == 1) {
            renderStr = "验证码将通过来电语音告知您";
        } else {
            renderStr = "短信验证码已发送,请您注意查收";
        }
        Log.v("url", url);
        try {
            // Copied into a final local so the anonymous callback can capture it.
            final String message = renderStr;
            GStoneHttpClient.create(auth).get(context, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    ToastUtils.makeText(context, message, Toast.LENGTH_SHORT);
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks the server for the latest version and, when it differs from the installed version name,
     * shows an UpgradeDialog whose OK button starts UpdateService to download the file. isClick
     * separates a manual check, which also tells the user when nothing is newer, from an automatic
     * one, which stays silent in that case.
     */
    public static void checkUpdate(boolean isClick, final Context mContext, final FragmentManager fragmentManager) {

        int updateType = 0;
        int model = 1;
        String url = "https://api.example/comm/Update.do?v=2.2.2" + "&t=" + updateType + "&m=" + model;
        try {
            GStoneHttpClient.create(false).get(mContext, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    Log.v("update_response", json.toString());
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("version", json.getString("v"));
                        bundle.putInt("is_force", json.getInt("f"));
                        bundle.putString("url", json.getString("u"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        final String version = json.getString("v");
                        // mContext must be an Activity; otherwise this cast throws, the catch
                        // below swallows it, and no dialog appears.
                        final Activity activity = (Activity) mContext;
                        final String appName = activity.getString(R.string.app_name);
                        final String url = json.getString("u");
                        // The comparison is exact string equality with the local version name, so
                        // any difference, not only a higher server version, triggers the dialog.
                        String ver = SysUtils.getAppVersionName(mContext);
                        UpgradeDialog up = new UpgradeDialog();
                        // The download starts only when the user presses OK; the server's app name
                        // and download URL travel to UpdateService as intent extras.
                        up.setOnOKClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, UpdateService.class);
                                intent.putExtra("Key_App_Name", appName);
                                intent.putExtra("Key_Down_Url", url);
                                activity.startService(intent);

                            }
                        });

                        // Automatic check: show the dialog only for a differing version and do
                        // nothing otherwise.
                        if (!isClick) {

                            if (!version.equals(ver)) {
                                Bundle args = new Bundle();
                                args.putString("ver", version);
                                // A missing n field throws JSONException here, which the outer
                                // catch absorbs, so no dialog is shown at all.
                                args.putString("text", json.getString("n"));
                                up.setArguments(args);
                                up.show(fragmentManager, "upgrade");
                            }
                        } else {
                            if (!version.equals(ver)) {

                                Bundle args = new Bundle();
                                args.putString("ver", version);
                                args.putString("text", json.getString("n"));
                                up.setArguments(args);
                                up.show(fragmentManager, "upgrade");

                            } else {

                                // Only the manual path reaches this alert; it confirms that the
                                // installed version matches, and its button just closes it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                // 设置对话框标题
                                builder.setTitle("升级提示");
                                builder.setMessage("已经是最新版本");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a group of type 99 for the given user ids and opens its chat. The body is a
     * JSONObject: for example, users ["u1","u2"] gives {"t":99,"ml":["u1","u2"]}, posted to the
     * URL from Config.getCreateGroupUrl. The group id is read from qi, and the group is not added
     * to MainActivity's cached lists.
     */
    public static void getGroupDataAndChat(final Activity activity, ArrayList<String> users, String content) {
        final String url = Config.getCreateGroupUrl();
        try {
            JSONObject params = new JSONObject();
            params.put("t", 99);
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < users.size(); i++) {

                jArray.put(users.get(i));
            }
            params.put("ml", jArray);
            GStoneHttpClient.create(true).post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.i("创建问题",""+json);
                    // The reply is acted on only when c equals 1000; any other code is ignored
                    // without a message.
                    if (1000 == json.optInt("c")) {

                        long groupId = json.optLong("qi");
                        Log.v("groupId", String.valueOf(groupId));

                        // optLong yields 0 when qi is absent or not a number, so this check keeps
                        // the chat screen from opening for such a reply.
                        if (groupId > 0) {
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(groupId));
                        }


                    }
                }

                @Override
                public void onFailure(int i, String s) {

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
     * Creates a two-person group of type 99 between currentID and targetID, makes sure
     * MainActivity's cache knows the group, then opens its chat. setUseJsonStreamer makes the
     * RequestParams go out as a JSON body, so ml arrives as a JSON array rather than as form
     * fields.
     */
    public static void getGroupDataAndChat(final Activity activity, String currentID, String targetID, String content, final ContactInfo contactInfo) {
        RequestParams params = new RequestParams();
        final String url = "https://api.example/exp/CreateGroup.do?v=2.2.2";
        ArrayList<String> list = new ArrayList<String>();
        list.add(currentID);
        list.add(targetID);
        JSONArray jArray = new JSONArray(list);
        params.put("ml", jArray);
        params.put("t", Integer.valueOf(99));

        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient.create(true).post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    if (1000 == json.optInt("c")) {

                        long groupId = json.optLong("gi");
                        boolean isExist = false;
                        // Linear search of the cached groups by id string; the loop keeps going
                        // after a match, but the flag can only turn true.
                        for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
                            if (chatGroup.getGroupId().equals(String.valueOf(groupId))) {
                                isExist = true;
                            }
                        }
                        // A group not yet cached is built locally from the contact and the current
                        // user, so the list holds its members, owner and type 1 before the chat
                        // opens.
                        if (!isExist) {
                            ChatGroupInfo chatGroup = new ChatGroupInfo();
                            chatGroup.setGroupId(String.valueOf(groupId));
                            ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();

                            MemberInfo targetMember = new MemberInfo();
                            targetMember.setHeadPath(contactInfo.getHeadPath());
                            targetMember.setMid(contactInfo.getUsr_uri());
                            targetMember.setName(contactInfo.getName());
                            targetMember.setType(contactInfo.getType());

                            MemberInfo myMember = new MemberInfo();
                            AppUser user = AppContext.getCurrentUser();
                            myMember.setHeadPath(user.getAvatarPath());
                            myMember.setMid(user.getUri());
                            myMember.setName(user.getName());
                            myMember.setType(user.getUserType());

                            list.add(targetMember);
                            list.add(myMember);
                            chatGroup.setAllMembers(list);
                            chatGroup.convertMemberListToMembersJson();
                            chatGroup.setOwnerId(user.getUri());
                            chatGroup.setGroupType(1);

                            // New groups go to index 0, the head of the list, and their id goes
                            // into CHAT_GROUP_IDS_SET, so both collections gain the entry
                            // together.
                            MainActivity.CHAT_GROUP_LIST.add(0, chatGroup);
                            MainActivity.CHAT_GROUP_IDS_SET.add(chatGroup.getGroupId());
                        }

                        if (groupId > 0) {
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(groupId));
                        }


                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a type 4 group whose only member is the current user, caches it locally under the
     * fixed name set below, then opens its chat.
     */
    public static void createClientChat(final Activity activity) {
        RequestParams params = new RequestParams();
        final String url = "https://api.example/exp/CreateGroup.do?v=2.2.2";
        ArrayList<String> list = new ArrayList<String>();

        list.add(AppContext.getCurrentUser().getUri());

        JSONArray jArray = new JSONArray(list);
        params.put("ml", jArray);
        params.put("t", Integer.valueOf(4));

        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient.create(true).post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    if (1000 == json.optInt("c")) {

                        long groupId = json.optLong("gi");
                        boolean isExist = false;
                        for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
                            if (chatGroup.getGroupId().equals(String.valueOf(groupId))) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            ChatGroupInfo chatGroup = new ChatGroupInfo();
                            chatGroup.setGroupId(String.valueOf(groupId));
                            ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();


                            MemberInfo myMember = new MemberInfo();
                            AppUser user = AppContext.getCurrentUser();
                            myMember.setHeadPath(user.getAvatarPath());
                            myMember.setMid(user.getUri());
                            myMember.setName(user.getName());
                            myMember.setType(user.getUserType());

                            list.add(myMember);
                            chatGroup.setAllMembers(list);
                            chatGroup.convertMemberListToMembersJson();
                            chatGroup.setGroupName("小绿");
                            chatGroup.setOwnerId(user.getUri());
                            chatGroup.setGroupType(4);

                            MainActivity.CHAT_GROUP_LIST.add(0, chatGroup);
                            MainActivity.CHAT_GROUP_IDS_SET.add(chatGroup.getGroupId());
                        }

                        if (groupId > 0) {
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(groupId));
                        }


                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a type 99 group of two members and opens its chat with a prepared text message. A
     * userID of -1 stands for the current user, whose uri is used as is; other ids are prefixed,
     * so userID 12 and expID 7 give ml ["u12","e7"].
     */
    public static void getGroupDataAndChat(final Activity activity, int userID, int expID, String content) {
        final String url;
        RequestParams params = new RequestParams();
        url = "https://api.example/exp/CreateGroup.do?v=2.2.2";
        LogUtil.e("DEBUG", "&=" + url);
        ArrayList<String> list = new ArrayList<String>();
        if (userID == -1) {
            list.add(AppContext.getCurrentUser().getUri());
        } else {
            list.add("u" + userID);
        }
        list.add("e" + expID);
        JSONArray jArray = new JSONArray(list);
        params.put("ml", jArray);
        params.put("t", Integer.valueOf(99));

        String msg;
        // Null or empty content gives a plain greeting; otherwise the greeting names the purchased
        // service, so content X becomes a sentence saying the user bought X.
        if (content == null || "".equals(content)) {
            msg = "您好！";
        } else {
            msg = "您好，我购买了您的" + content + "服务";
        }
        params.setUseJsonStreamer(true);
        try {
            final String text = msg;
            GStoneHttpClient.create(true).post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.i("创建问题",""+json);
                    if (1000 == json.optInt("c")) {

                        // This path does not add the group to MainActivity's cached lists; it only
                        // builds the message and hands it to the chat screen.
                        long groupId = json.optLong("gi");
                        if (groupId > 0) {
                            // The message carries the sender's display name in attribute nm, and
                            // goGroupChatActivity receives it together with the group id.
                            EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            emMessage.setAttribute("nm", AppContext.getCurrentUser().getName());
                            TextMessageBody txtBody = new TextMessageBody(text);
                            emMessage.addBody(txtBody);
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(groupId), emMessage);
                        }


                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in to the chat service through GStoneChatLib with the MD5 digest of mpwd, not the raw
     * value. Success records the current time in milliseconds under emlogin_last_time in the app
     * settings; failure is only logged.
     */
    public static void LoginEM(final Context context, String mid, String mpwd) {
        String strMD5 = Utility.getStrMD5(mpwd);

        GStoneChatLib.getInstance().login(mid, strMD5, new GStoneChatCallback() {
            @Override
            public void onSuccess() {
                AppConfig.setAppSettingString(context,"emlogin_last_time",String.valueOf(System.currentTimeMillis()));
                Log.v("login_EM", "OK");
            }

            @Override
            public void onFail() {
                Log.v("login_EM", "failed");
            }
        });


    }


}
