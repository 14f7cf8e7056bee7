/*
 * Persists gesture-lock data in one SharedPreferences file. The gesture string is stored exactly
 * as given, while the second password is passed through Utility.encripher first, so its getter
 * returns that converted form rather than the caller's input. Both getters return null when
 * nothing is stored, and checkIsSet depends only on the gesture key.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 对于用户手势密码的增删查改 **/

public class GesturePassword {
    private static final String GESTURE_PASSWORD = "gesturePassword";
    private static final String ORGINAL_PASSWORD = "orginalPassword";
    private static final String PREFERENCES_NAME = "gesturePassword_info";

    /**
     * Stores the output of Utility.encripher, so any comparison against getOrginalPassword must
     * apply the same conversion to its input.
     */
    public static void saveOrginalPassword(Context context, String orginalPassword) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        String pwd = Utility.encripher(orginalPassword);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ORGINAL_PASSWORD, pwd);
        editor.apply();
    }

    public static void save(Context context, String gesturePassword) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GESTURE_PASSWORD, gesturePassword);
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Because clear empties the whole file, this also drops the value written by
     * saveOrginalPassword, leaving only the new gesture string.
     */
    public static void reset(Context context, String gesturePassword) {
        clear(context);
        save(context, gesturePassword);
    }

    public static String getGesturePassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return preferences.getString(GESTURE_PASSWORD, null);
    }

    public static String getOrginalPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        return preferences.getString(ORGINAL_PASSWORD, null);
    }

    /**
     * A stored gesture alone decides the result; the other password is not consulted.
     */
    public static boolean checkIsSet(Context context) {
        return null != getGesturePassword(context);
    }


}
