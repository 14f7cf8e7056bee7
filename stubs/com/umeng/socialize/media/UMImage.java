// Stand-in for the Umeng share SDK: the picture attached to a share, from a URL or a drawable, with the share's title and link.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private String title, targetUrl;

    /**
     * Ignores its arguments, unlike Umeng's UMImage, which keeps the image.
     */
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
