/*
 * Key names and static helpers for one private SharedPreferences file named by CFG_FILE. Every
 * getter and setter opens that file by name and touches a single key. When the key is absent,
 * getters return a fixed default (null, 0.0f, false or 0), so a missing key and a stored default
 * read the same. Setters use apply(), which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.velvato.common.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppConfig {
    public static final String CFG_FILE = "gstone_config";
    public static final String ADDRESS_BOOK = "address_book";
    public static final String CURRENT_CHANNEL = "current_channel";
    public static final String EMLOGIN_LAST_TIME = "emlogin_last_time"; // 环信登陆过期时间
    public static final String USER_UPDATE_INFO = "user_update_info";
    public static final String FREE_QUESTION_SWITCH = "free_question_switch"; // 免费提问开关，0-关，1-开
    public static final String HAS_NEW_QUESTION = "has_new_question"; // 是否有新的未读咨询
    public static final String NEW_QUESTION_COUNT = "new_question_count"; // 未读咨询数目

    public static String getAppSettingString(Context mContext, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // Like the other getters, this throws ClassCastException if the key was stored with a
        // different type. Each key must therefore always be read and written through the same
        // getter and setter pair.
        return settings.getString(key, null);
    }

    public static void setAppSettingString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        settings.edit().putString(key, value).apply();
    }

    public static float getAppSettingFloat(Context mContext, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        return settings.getFloat(key, 0.0f);
    }

    public static void setAppSettingFloat(Context context, String key, Float value) {
        SharedPreferences settings = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // The value is boxed, so passing null throws NullPointerException when it is unboxed for
        // putFloat. The same holds for the Boolean and Integer setters.
        settings.edit().putFloat(key, value).apply();
    }

    public static boolean getAppSettingBoolean(Context mContext, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public static void setAppSettingBoolean(Context context, String key, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(key, value).apply();
    }

    public static int getAppSettingInt(Context mContext, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    public static void setAppSettingInt(Context context, String key, Integer value) {
        SharedPreferences settings = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        settings.edit().putInt(key, value).apply();
    }

    /**
     * 用于退出登陆时重置AppConfig中的部分本地缓存数据
     * 
     * @param context
     */
    public static void resetAppConfig(Context context){
        // The switch is stored as the string "0", not as an int, so it must be read back with
        // getAppSettingString. The three writes are separate apply() calls rather than one batched
        // edit.
        setAppSettingString(context, FREE_QUESTION_SWITCH, "0");
        setAppSettingBoolean(context, HAS_NEW_QUESTION, false);
        setAppSettingInt(context, NEW_QUESTION_COUNT, 0);
    }

    // 是否使用新的充值Activity
    public static final boolean IS_USE_NEW_PAYMENT_ACTIVITY = true;

    // 365服务的几个标识符
    public static final String PRICE_365_PERSONAL_YEAR = "19"; // 个人年度
    public static final String PRICE_365_COMPANY_YEAR = "17"; // 企业年度
    public static final String PRICE_365_PERSONAL_MONTH = "20"; // 个人月度
    public static final String PRICE_365_COMPANY_MONTH = "18"; // 企业月度

}
