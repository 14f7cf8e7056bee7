/*
 * Holds the signed-in user and the environment type as process-wide static state, with the user
 * saved as JSON in the app settings through AppConfig. init must run first: it rebuilds the user
 * from any saved JSON and records the environment tag. signin swaps in a new user, saves its JSON
 * and remembers its phone number as the recent account, while signout clears the in-memory user
 * and the saved user entry. The permission checks read the current user directly, so they need a
 * non-null user.
 */
package com.velvato.common.context;

import android.content.Context;

import com.velvato.common.config.AppConfig;

/**
 * 获取当前Context
 */
public final class AppContext {
    public final static int ENV_TYPE_USR = 1;//用户环境-正式
    public final static int ENV_TYPE_EXP = 2;//体验环境-仅供开发者体验用

    private static final String USR_KEY = "usr";

    private static final String RECENT_ACCOUNT = "recent";
    private static AppUser usr;//用户
    /**
     * Stays 0 until init runs, and 0 matches neither constant, so getEnvTypeName returns "" before
     * init.
     */
    private static int envType = 0;//环境类型，该字段只会在初始化时赋值

    /**
     * 从本地读取用户数据
     *
     * @param context 应用上下文
     */
    private static void loadUserFromLocal(Context context) {
        // When nothing is saved under the user key, usr keeps its current value, which is null at
        // startup, so isLogined reports false.
        String jsonStr = AppConfig.getAppSettingString(context, USR_KEY);
        if (jsonStr != null) {
            usr = new AppUser(context);
            usr.paserJsonStr(jsonStr);
        }
    }

    /**
     * 初始化上下文
     *
     * @param context 应用上下文
     * @param tag     环境编号
     */
    public static void init(Context context, int tag) {
        //载入用户数据
        loadUserFromLocal(context);
        //环境类型设定
        envType = tag;
    }

    public static AppUser getCurrentUser() {
        return usr;
    }

    /**
     * 返回环境编号
     *
     * @return 1：用户环境 2：体验环境
     */
    public static int getEnvType() {
        return envType;
    }

    public static String getEnvTypeName() {
        String name = "";
        // Example: after init(context, 2) this yields "exp"; any tag other than 1 or 2 falls
        // through and leaves "".
        switch (envType) {
            case ENV_TYPE_USR:
                name = "usr";
                break;
            case ENV_TYPE_EXP:
                name = "exp";
                break;
        }
        return name;
    }


    /**
     * Maps user type 1 or 2 to its label and returns "" for any other value;
     * AppUser.getUserTypeName delegates here.
     */
    public static String getUserTypeName(int tag) {
        String name = "";
        switch (tag) {
            case 1:
                name = "律师";
                break;
            case 2:
                name = "会计师";
                break;

        }
        return name;
    }

    public static String getRecentAccount(Context context) {
        return AppConfig.getAppSettingString(context, RECENT_ACCOUNT);
    }

    public static boolean isLogined() {
        // A user object alone is not enough: uid 0, the default when none was stored, counts as
        // signed out.
        return usr != null && usr.getUid() != 0;
    }

    /**
     * 保存当前用户信息到本地
     *
     * @param context 应用上下文
     */
    public static void saveCurrentUser(Context context) {
        // Requires a non-null current user; the JSON comes from AppUser.getJsonStr.
        AppConfig.setAppSettingString(context, USR_KEY, usr.getJsonStr());
    }

    public static void signin(Context context, AppUser user) {
        usr = user;
        // usr must be assigned first, because saveCurrentUser serializes the static field, not the
        // parameter.
        saveCurrentUser(context);
        AppConfig.setAppSettingString(context, RECENT_ACCOUNT, user.getPn());
    }

    /**
     * 登出用户
     *
     * @param context 应用程序上下文
     */
    public static void signout(Context context) {
        usr = null;
        // The recent-account entry is left alone, so getRecentAccount still returns the last phone
        // number after sign-out.
        AppConfig.setAppSettingString(context, USR_KEY, null);
    }

    public static boolean is365AdvencedAccount() {
        // True when any one of the four subscription flags is set.
        return usr.isCompany365Month()||usr.isCompany365Year()||usr.isPersonal365Month()||usr.isPersonal365Year();
    }

    public static boolean had365PersonalAuthority() {
        return usr.isPersonal365Month()||usr.isPersonal365Year();
    }

    public static boolean had365CompanyAuthority() {
        return usr.isCompany365Month()||usr.isCompany365Year();
    }

    public static boolean hasPersonalServiceAuthourity() {
        return usr.isAuthPersonalService();
    }

    public static boolean hasCompanyServiceAuthourity() {
        return usr.isAuthCompanyService();
    }
}
