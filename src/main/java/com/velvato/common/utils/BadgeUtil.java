/*
 * Pushes an unread-message count to the launcher icon and, on one device family, posts a chat
 * notification that carries the count. setBadgeCount clamps the count into 0..99 and then picks a
 * broadcast helper from Build.MANUFACTURER. Both broadcast helpers find the app's launcher
 * activity through getLauncherClassName. sendToXiaoMi instead builds a notification whose text and
 * tap target come from the EMMessage attributes, sets the count on it by reflection, and falls
 * back to a broadcast when that reflection fails. LAST_NOTIFY_TIME is shared static state that
 * limits sound and vibration to one alert per two seconds.
 */
package com.velvato.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.RingAndVibratorUtil;
import com.velvato.exp.R;
import com.velvato.exp.hx.HXNotifierManager;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.gstonechat.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示通知数量
 */
public class BadgeUtil {
    public static String TAG = "BadgeUtil";
    /**
     * Milliseconds timestamp of the last notification allowed to ring; it is read and written only
     * by sendToXiaoMi.
     */
    public static long LAST_NOTIFY_TIME = 0;   //上次发出提醒的时间

    /**
     * 发送应用按钮提示未读条数的请求；
     * 
     * @param context
     * @param count
     * @param launcherClass
     */
    public static void setBadgeCount(Context context, int count,
            Class<?> launcherClass) {
        // Same as the four-argument overload with the sound flag false; resetBadgeCount also
        // reaches the launchers through this overload, with a count of 0.
        setBadgeCount(context, count, launcherClass, false);
    }

    /**
     * update notice num
     * 
     * @param context
     * @param count
     * @param launcherClass
     * @param isNeedPlaySoundAndVibrator
     */
    public static void setBadgeCount(Context context, int count,
            Class<?> launcherClass, boolean isNeedPlaySoundAndVibrator) {
        // Clamp: zero and negative become 0 and large values cap at 99, e.g. -3 gives 0, 7 stays
        // 7, and 150 gives 99.
        int realCount;
        if (count <= 0) {
            realCount = 0;
        } else {
            realCount = Math.min(count, 99);
        }

        // 以后用到的时候必须判断设备的,在做判断;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // 如果是小米，不用发； 小米用extra字段解决
        } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
             // The first branch needs an exact, case-insensitive manufacturer match, while the
             // last accepts any manufacturer string containing the name. The first branch sends
             // nothing, because that device's count travels on the notification built in
             // sendToXiaoMi. Devices matching no branch are left unchanged.
             sendToSony(context, realCount, launcherClass);
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
             sendToSamsumg(context, realCount, launcherClass);
        }

        // 提示音和振动当前不启用
        if (false) {
            RingAndVibratorUtil.callVibratorAndRing(context);
        }
    }

    /**
     * 只更新三星的角标
     * 
     * @param context
     * @param count
     * @param launcherClass
     */
    public static void setSamsungBadgeCount(Context context, int count,
            Class launcherClass) {
        // Gives the same 0..99 range as setBadgeCount, e.g. 120 gives 99. Only the substring
        // manufacturer check is made, so every other device is left untouched.
        int realCount;
        if (count <= 0) {
            realCount = 0;
        } else {
            realCount = Math.max(0, Math.min(count, 99));
        }

        // 以后用到的时候必须判断设备的,在做判断;
        if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            sendToSamsumg(context, realCount, launcherClass);
        }

    }

    /**
     * 小米通过通知设置角标；
     * 
     * @param context
     * @param msg
     * @param count
     * @param launcherClass
     */
    public static void sendToXiaoMi(Context context, EMMessage msg, int count,
            Class launcherClass) {

        // 设置不再提示
        MessageUtil.IS_HAS_NEW_NOTICE = false;
        //两秒内只提醒一次，其余时候只更新消息数量
        boolean isSound;
        // Only the first call in any two-second window gets sound or vibration; later calls still
        // post the updated count silently. For example, with calls at t and t+1500 ms, the gap for
        // the second is 1500, not over 2000, so isSound is false and LAST_NOTIFY_TIME keeps t.
        if ((System.currentTimeMillis() - LAST_NOTIFY_TIME) > 2000) {
            // The timestamp is updated before the own-message check below, so a message from the
            // current user still uses up the two-second window even though it returns early.
            LAST_NOTIFY_TIME = System.currentTimeMillis(); // 重新赋值；
            isSound = true;
        } else {
            isSound = false;
        }

        LogUtil.e(TAG, "sendToXiaoMi count :" + count);

        PackageManager manager = context.getPackageManager();
        String appname = (String) manager.getApplicationLabel(context
                .getApplicationInfo());
        // Default body text, replaced by the em_push_title value when the message carries one.
        String content = context.getString(R.string.chat_new_message_notify);
        if (msg != null) {
            String f_uri = msg.getStringAttribute("f",
                    "");
            // A message whose "f" attribute equals the current user's URI produces no notification
            // and no count update at all.
            if (f_uri.equals(AppContext.getCurrentUser().getUri())) {
                LogUtil.e(TAG,
                        "onNewMsg fromUri.equals(AppContext.getCurrentUser().getUri()) ："
                                + f_uri);
                return;
            }
            // The message is recorded in HXNotifierManager.NOTICE_MESSAGE before any notification
            // is built.
            HXNotifierManager.NOTICE_MESSAGE = msg;
            LogUtil.e(TAG, "msg get to: " + msg.getTo());
            String stringAttribute = msg.getStringAttribute(
                    "em_apns_ext", "");
            // em_apns_ext is parsed as JSON; if the value is malformed, the error is logged and
            // the default text is kept.
            if (!TextUtils.isEmpty(stringAttribute)) {
                try {
                    JSONObject object = new JSONObject(
                            stringAttribute);
                    if (object.has("em_push_title")) {
                        //  获取 em_push_title 的值作为通知内容
                        content = object
                                .optString("em_push_title");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        int publicCount = count;

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        // Starts true and is cleared only in the catch block, so the finally block posts the
        // notification only when every step succeeded, including the reflective count setting.
        boolean isMiUIV6 = true;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            builder.setContentTitle(appname);
            builder.setContentText(content);
            builder.setTicker("您有" + count + "未读消息");
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.drawable.add_friend);
            // 现在是需要挑战到指定的页面的；
            Intent broadIntent = new Intent(context, launcherClass);
            if (msg != null) {
                // The "nt" attribute (default 0) picks the main_tab extra: 15 gives 2; 9, 10, 16
                // and 7 give 4; 1 gives 3; 0 gives 1 and also sets group_id to the message's
                // recipient; any other value gives 0.
                int notify_type = msg.getIntAttribute("nt", 0);
                if (notify_type == 15) {
                    broadIntent.putExtra("main_tab", 2); // 跳转到emng页面
                } else if (notify_type == 9
                        || notify_type == 10
                        || notify_type == 16
                        || notify_type == 7) {
                    broadIntent.putExtra("main_tab", 4); // 跳转到文件页面
                } else if (notify_type == 1) {
                    // 这条消息是显示在我的页面那个小红点上的,所以点击了之后不应该跳转到好友申请界面
                    broadIntent.putExtra("main_tab", 3); // 跳转到我的页面
                } else if (notify_type == 0 ){
                    broadIntent.putExtra("main_tab", 1);
                    broadIntent.putExtra("group_id", msg.getTo());
                }else {
                    broadIntent.putExtra("main_tab", 0); // 跳转到消息页面
                }
                broadIntent.putExtra("message", msg);
            } else {
                // 没有消息时直接去首页
                broadIntent.putExtra("main_tab", 0);
            }
            // A random request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of one posted earlier.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    UUID.randomUUID().hashCode(), broadIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            // Assigning the field replaces every flag the builder set, so the notification clears
            // when tapped even though setAutoCancel(false) was called above.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            LogUtil.e(TAG, "isSound:" + isSound);
            if (isSound) {
                // Sound and vibration each follow the user's stored preference; when isSound is
                // false, the defaults stay as the builder left them.
                notification.defaults = (PreferenceUtils.getInstance(context).getSettingMsgSound() ? Notification.DEFAULT_SOUND : 0)
                        | (PreferenceUtils.getInstance(context).getSettingMsgVibrate() ? Notification.DEFAULT_VIBRATE : 0);
            }

            // The count is set through a field and a method looked up by name. Where they do not
            // exist, the lookup throws and control goes to the catch-block broadcast.
            Field field = notification.getClass()
                    .getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod(
                    "setMessageCount", int.class);
            method.invoke(extraNotification, publicCount);
        } catch (Exception e) {
            e.printStackTrace();
            isMiUIV6 = false;
            // miui 6之前的版本
            LogUtil.e("BadgeUtil", "sendToXiaoMi:miui 6之前的版本");
            // The fallback broadcast names the component as "package/launcherActivity" and carries
            // the raw count passed in, not a clamped one.
            Intent localIntent = new Intent(
                    "android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra(
                    "android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/"
                            + getLauncherClassName(context));

            localIntent.putExtra(
                    "android.intent.extra.update_application_message_text",
                    count);
            context.sendBroadcast(localIntent);
        } finally {
            // A fixed id is used, so each call replaces the previous notification instead of
            // adding another.
            if (notification != null && isMiUIV6) {
                // miui6以上版本需要使用通知发送
                nm.notify(127630, notification);
                LogUtil.e(TAG, "notification!=null && isMiUIV6 ");
            }
        }

    }

    /**
     * 发送给索尼
     * 
     * @param context
     * @param count
     */
    private static void sendToSony(Context context, int count,
            Class launcherClass) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // Count 0 sends SHOW_MESSAGE false to hide the badge; the number itself is sent as a
        // string. If no launcher class name is found, the method returns before any broadcast.
        boolean isShow = true;
        if (count == 0) {
            isShow = false;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra(
                "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);// 是否显示
        localIntent.putExtra(
                "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
                launcherClassName);// 启动页
        localIntent.putExtra(
                "com.sonyericsson.home.intent.extra.badge.MESSAGE",
                String.valueOf(count));// 数字
        localIntent.putExtra(
                "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                context.getPackageName());// 包名
        context.sendBroadcast(localIntent);
    }

    /**
     * 发送给三星
     * 
     * @param context
     * @param count
     */
    private static void sendToSamsumg(Context context, int count,
            Class launcherClass) {
        // Same launcher-name guard as the other broadcast helper; this broadcast sends the count
        // as an int, together with the package and launcher activity names.
        String launcherClassName = getLauncherClassName(context);
        LogUtil.i("BadgeUtil", "launcherClassName:" + launcherClassName);
        if (launcherClassName == null) {
            return;
        }
        Intent itent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        itent.putExtra("badge_count", count);
        itent.putExtra("badge_count_package_name", context.getPackageName());
        itent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(itent);
    }

    /**
     * 清除角标
     * 
     * @param context
     * @param launcherClass
     */
    public static void resetBadgeCount(Context context, Class launcherClass) {
        // Routes a count of 0 through setBadgeCount, so only the two broadcast devices are
        // cleared; no notification is touched.
        setBadgeCount(context, 0, launcherClass);
    }

    /**
     * get launcher activity class name
     * 
     * @param context
     * @return String
     */
    private static String getLauncherClassName(Context context) {

        // Resolves this package's MAIN/LAUNCHER activity and returns its fully qualified class
        // name. If the MATCH_DEFAULT_ONLY lookup finds nothing, it retries with no flags.
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setPackage(context.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ResolveInfo resolveinfo = pm.resolveActivity(launchIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveinfo == null) {
            resolveinfo = pm.resolveActivity(launchIntent, 0);
        }
        return resolveinfo.activityInfo.name;
    }

}
