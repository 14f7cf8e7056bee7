// Stand-in for the Umeng share SDK's share controller. Sharing to social platforms is not
// available: openShare only tells the user so.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Toast.makeText(activity, "分享功能暂不可用", Toast.LENGTH_SHORT).show();
    }
}
