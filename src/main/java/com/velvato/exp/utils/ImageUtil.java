/*
 * Saves one set of strings in a private SharedPreferences file and reads it back; getimageSet
 * returns null until saveImage has run. Saving uses commit, which writes synchronously, and its
 * success result is discarded.
 */
package com.velvato.exp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class ImageUtil {
    private static final String IMAGEFILE = "imagefile";
    private static final String IMAGESET = "imageset";

    public static void saveImage(Context context, Set<String> stringSet) {
        SharedPreferences shared = context.getSharedPreferences(IMAGEFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putStringSet(IMAGESET, stringSet);
        editor.commit();
    }

    public static Set<String> getimageSet(Context context) {

        SharedPreferences shared = context.getSharedPreferences(IMAGEFILE, Context.MODE_PRIVATE);
        Set<String> imageSet = shared.getStringSet(IMAGESET, null);
        return imageSet;

    }
}
