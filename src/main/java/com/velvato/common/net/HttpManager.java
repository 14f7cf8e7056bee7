/*
 * Process-wide singleton holding two Afinal HTTP clients built from the context of the first
 * getInstance call; contexts passed later are ignored.
 */
package com.velvato.common.net;

import android.content.Context;

public class HttpManager {
    private AfinalHttp http;
    private Context ctx;
    private static HttpManager INSTANCE;
    private AfinalHttpQuiet httpNoToast;
    private HttpManager(Context ctx) {
        this.http = new AfinalHttp(ctx);
        this.httpNoToast = new AfinalHttpQuiet(ctx);
        this.ctx = ctx;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static HttpManager getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new HttpManager(ctx);
        }
        return INSTANCE;
    }

    public void loadData() {

    }

}
