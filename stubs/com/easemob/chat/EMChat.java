// Stand-in for the Easemob chat SDK entry: keeps the application context, and whether the app
// has registered its receivers (new-message broadcasts are sent only from then on).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();
    Context context;
    volatile boolean appInited;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Easemob's init, this only stores the application context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAppInited() {
        appInited = true;
    }
}
