/*
 * Holds one private, empty method that takes a Context.
 */
package com.velvato.exp.utils;

import android.content.Context;

public class ActionBarUtil {
    private void  getActionBar(Context context) {
    }
}
