/*
 * Keeps two string flags in one SharedPreferences file and reports whether each has been stored.
 * save writes both keys, clear empties the whole file, and reset runs clear and then save, so only
 * the two new values remain. The check methods ask only whether a value exists, never what it is.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FreeQuestion {
    private static final String FREEQUESTION = "FreeQuestion";
    private static final String QUESTIONSWITCH = "QuestionSwitch";
    private static final String REMINDSWITCH = "RemindSwitch";


    public static void save(Context context, String questionSwitch, String remindSwitch) {
        SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(QUESTIONSWITCH, questionSwitch);
        editor.putString(REMINDSWITCH, remindSwitch);
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void reset(Context context, String questionSwitch, String remindSwitch) {
        clear(context);
        save(context, questionSwitch, remindSwitch);
    }

    /**
     * True for any stored value, including an empty string; false only when the key is absent, as
     * after clear or before the first save.
     */
    public static boolean checkQuestionSwitch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION, Context.MODE_APPEND);
        String string = preferences.getString(QUESTIONSWITCH, null);
        return null != string;
    }
    public static boolean checkRemindSwitch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FREEQUESTION, Context.MODE_APPEND);
        String string = preferences.getString(REMINDSWITCH, null);
        return null != string;
    }


}
