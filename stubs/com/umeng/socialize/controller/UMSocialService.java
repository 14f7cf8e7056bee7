// Stand-in for the Umeng share SDK's share controller. Sharing to social platforms is not
// available: it keeps the content and picture handed to it, and openShare only tells the user so.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Toast.makeText(activity, "分享功能暂不可用", Toast.LENGTH_SHORT).show();
    }
}
