/*
 * Sets up the whole process and keeps the chat session alive. onCreate initializes the chat
 * library, image loading, the shared app context and the HTTP user-agent, then registers its
 * receivers. A chat login starts either from a local LOGIN_EM broadcast that carries credentials
 * or from a connectivity change while a user is signed in. Both paths end in loginEM, which tells
 * the single registered IMLoginSuccess observer. MyConnectionListener reacts to chat disconnects:
 * on a conflict it forces a sign-out and opens the login screen, and otherwise it logs in again.
 * Network-change subscribers are kept in a lazily created list and notified on every connectivity
 * broadcast.
 */
package com.velvato.exp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.velvato.common.config.AppConfig;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.BadgeUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.activity.LoginActivity;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.callback.NetChangeCallback;
import com.velvato.exp.config.GlobalGroupChangeListener;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.gstonechat.GStoneChatCallback;

import java.util.ArrayList;
import java.util.List;

public class GStoneApplication extends Application {
    public String TAG;
    private Context appContext;
    /**
     * Shared chat library singleton, used for login and as the source of cached credentials when
     * reconnecting.
     */
    private GStoneChatLib chatLib = GStoneChatLib.getInstance();
    private NewMessageBroadcastReceiver receiver;
    /**
     * Created on the first register or unregister call, so it is null until then; the connectivity
     * branch checks for null before iterating.
     */
    List<NetChangeCallback> netChangeCallbacks;
    /**
     * Set at the start of onCreate; null before the application has been created.
     */
    static GStoneApplication instance;
    /**
     * Holds at most one observer because registerObserver clears it before adding.
     */
    private List<IMLoginSuccess> ims = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        // Initialized first, ahead of the chat manager calls that follow.
        chatLib.init(this);
        Fresco.initialize(appContext);
        EMChatManager.getInstance().addConnectionListener(
                new MyConnectionListener());
        // Both branches turn off chat library notifications. They differ only in that Xiaomi
        // devices clear notification 127630, while other devices reset the launcher badge to zero.
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        //判断是不是小米
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            options.setNotificationEnable(false);
            options.setShowNotificationInBackgroud(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(127630);
        } else {
            options.setNotificationEnable(false);
            options.setShowNotificationInBackgroud(false);
            BadgeUtil.setBadgeCount(getApplicationContext(), 0, MainActivity.class);
        }
        // 初始化AppContext
        AppContext.init(this, 2);
        //取得软件版本号
        //设置user-agent userAgent
        try {
            // The user-agent has five slash-separated fields after android/exp: version code,
            // version name, os.version, device model and serial. If building it throws,
            // GStoneHttpClient.UA keeps its previous value.
            String ua = String.format("android/exp/%1$s/%2$s/%3$s/%4$s/%5$s",
                    SysUtils.getAppVersionCode(this),
                    SysUtils.getAppVersionName(this),
                    System.getProperty("os.version"),
                    android.os.Build.MODEL,
                    android.os.Build.SERIAL);
            GStoneHttpClient.UA = ua;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One receiver handles both the in-process LOGIN_EM broadcast and the system connectivity
        // broadcast below; onReceive branches on the action.
        IntentFilter emIntentFilter = new IntentFilter(
                "LOGIN_EM");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                emBroadcastReceiver, emIntentFilter);
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(emBroadcastReceiver, intentFilter);
        IntentFilter updateFilter = new IntentFilter("action_force_update");
        registerReceiver(forceUpdateBroadcastReceiver, updateFilter);
    }

    public static GStoneApplication getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier observer rather than adding to it, so only the last one registered is
     * notified after a chat login.
     */
    public void registerObserver(IMLoginSuccess im) {
        ims.clear();
        ims.add(im);
    }

    BroadcastReceiver emBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            // ja and token are read for every action but used only for LOGIN_EM.
            String ja = intent.getStringExtra("ja");
            String token = intent.getStringExtra("token");
            String ms = intent.getAction();
            if ("LOGIN_EM".equals(ms)) {
                // Both extras must be non-empty. The token is hashed inside loginEM because the
                // user argument is null.
                if (!TextUtils.isEmpty(ja) && !TextUtils.isEmpty(token)) {
                    loginEM(null, ja, token);
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(ms)) {
                boolean isCon = Tools.isConnection(GStoneApplication.instance);
                // Logs in again only when the device has a connection, the chat client is
                // disconnected and a user is signed in. The token is hashed here, so loginEM
                // passes it through unchanged and uses the user's URI as the id.
                if (isCon && !EMChatManager.getInstance().isConnected()) {
                    AppUser user = AppContext.getCurrentUser();
                    if (user != null) {
                        String mpwd = TextUtil.toMD5String(user.getToken());
                        loginEM(user, "", mpwd);
                    }
                }
                // Subscribers are always told true, whatever isCon is, on every connectivity
                // broadcast.
                if(netChangeCallbacks !=null&&!netChangeCallbacks.isEmpty()){
                    for(NetChangeCallback callback : netChangeCallbacks){
                        callback.netChange(true);
                    }
                }
            }

        }

    };
    /**
     * Removing before adding keeps each callback in the list at most once and moves a
     * re-registered one to the end.
     */
    public void registerNetChangeCallback(NetChangeCallback netChangeCallback){
        if(netChangeCallbacks == null){
            netChangeCallbacks = new ArrayList<>();
        }
        netChangeCallbacks.remove(netChangeCallback);
        netChangeCallbacks.add(netChangeCallback);
    }
    /**
     * Creates the list even when unregistering, so later null checks find an empty list.
     */
    public void unRegisterNetChangeCallback(NetChangeCallback netChangeCallback){
        if(netChangeCallbacks == null){
            netChangeCallbacks = new ArrayList<>();
        }
        netChangeCallbacks.remove(netChangeCallback);
    }

    /**
     * Only shows a toast; the intent's content is ignored.
     */
    BroadcastReceiver forceUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "强制更新", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Only disconnects are handled; the other connection callbacks are empty.
     */
    class MyConnectionListener implements ConnectionListener {

        @Override
        public void onConnecting(String progress) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onReConnected() {

        }

        @Override
        public void onDisConnected(String errorString) {
            // An error text containing conflict leads to chat logout, local sign-out, a cleared
            // notification and badge, and then the login screen.
            if (errorString != null && errorString.contains("conflict")) {
                ToastUtils.makeText(appContext, R.string.login_conflict,
                        Toast.LENGTH_SHORT);
                GStoneChatLib.getInstance().logout();
                // 取消当前登录
                AppContext.signout(appContext);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(127630);
                //判断是否是小米
                if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    //设置桌面badge
                    BadgeUtil.setBadgeCount(getApplicationContext(), 0, MainActivity.class);
                }
                // 转到登陆界面
                Intent intent = new Intent(appContext, LoginActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Marks this start of the login screen as caused by a conflict.
                intent.putExtra("conflict", true);
                startActivity(intent);
            } else {
                try {
                    // Any other disconnect triggers a new login, but only while the app user is
                    // logged in.
                    if (AppContext.isLogined()) {
                        String mid = chatLib.getUserName();
                        String mpwd = chatLib.getPassword();
                        // When the chat library has no cached user name, this falls back to the
                        // current user's URI and the MD5 of the token. Exceptions anywhere in this
                        // block are caught and logged.
                        if (mid == null) {
                            AppUser user = AppContext.getCurrentUser();
                            mid = user.getUri();
                            mpwd = Utility.getStrMD5(user.getToken());
                        }
                        // The result is only logged; nothing is retried on failure.
                        chatLib.login(mid, mpwd, new GStoneChatCallback() {

                            @Override
                            public void onSuccess() {
                                Log.i("easmob", "success");
                            }

                            @Override
                            public void onFail() {
                                Log.i("easmob", "falied");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Credentials depend on usr. With null, mid is the id and mpwd is a raw token that gets
     * hashed; with a user, its URI is the id and mpwd is used as already hashed. For example, the
     * connectivity path calls loginEM(user, "", md5) and the LOGIN_EM path calls loginEM(null, ja,
     * token).
     */
    void loginEM(final AppUser usr, String mid, String mpwd) {
        GStoneChatLib
                .getInstance()
                .login(usr != null ? usr.getUri() : mid,
                        usr == null ? Utility.getStrMD5(mpwd) : mpwd,
                        new GStoneChatCallback() {

                            @Override
                            public void onSuccess() {
                                // Stores the success time in milliseconds under emlogin_last_time.
                                AppConfig.setAppSettingString(
                                        getApplicationContext(),
                                        "emlogin_last_time",
                                        String.valueOf(System
                                                .currentTimeMillis()));
                                // isMe is true only on the reconnect path, which passes a user,
                                // and false for LOGIN_EM logins.
                                for(IMLoginSuccess im : ims){
                                    if(usr == null){
                                        im.notifyUi(false);
                                    }else{
                                        im.notifyUi(true);
                                    }
                                }
                            }

                            // Failures are ignored; nothing is retried or reported.
                            @Override
                            public void onFail() {
                            }
                        });
    }

    @Override
    public void onTerminate() {
        // One try covers every step, so if an unregister throws, for example for a receiver that
        // is not registered, the cleanup steps after it are skipped.
        try {
            unregisterReceiver(forceUpdateBroadcastReceiver);
            // emBroadcastReceiver was registered with both the local and the system broadcaster,
            // so it is removed from each.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    emBroadcastReceiver);
            unregisterReceiver(emBroadcastReceiver);
            if(netChangeCallbacks !=null){
                netChangeCallbacks.clear();
            }
            GlobalGroupChangeListener.getInstance().destory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }

    /**
     * Registers for the chat library's new-message broadcast with priority 1, so
     * NewMessageBroadcastReceiver receives it as an ordered broadcast and can abort it.
     */
    private void registerMsgReceiver() {
        try {
            receiver = new NewMessageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(EMChatManager
                    .getInstance().getNewMessageBroadcastAction());
            intentFilter.setPriority(1);
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the ordered broadcast from reaching receivers of lower priority.
            abortBroadcast();
            //判断是否是小米
            if(!AndroidUtil.isRunningForeground(context) && android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") ){
                MessageUtil.IS_HAS_NEW_NOTICE = true;
            }
            // 消息id
            String msgid = intent.getStringExtra("msgid");
            LogUtil.e(TAG, "NewMessageBroadcastReceiver onReceive msgid:" + msgid);
            // The message is looked up by the broadcast's msgid; an unknown id gives null and is
            // skipped.
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if(message != null) {
                MessageUtil.handlerNewMessage(getApplicationContext(), message);
            }

        }
    }

    /**
     * Callback for a completed chat login; isMe tells whether the login came from the signed-in
     * user's reconnect.
     */
    public interface IMLoginSuccess{
        void notifyUi(boolean isMe);
    }
}
