/*
 * Collects the share text, title, link and image through setShareContent. share then pushes them
 * into the UMSocialService controller and opens its share panel on the stored activity.
 * setShareContent must run first, because share dereferences the image field.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享：设置分享内容后打开分享面板
 */
public class UMShare {
	private Activity activity;
	private UMSocialService mController = new UMSocialService();
	private String content, title, targetUrl;
	private UMImage image;

	public UMShare(Activity activity, int type) {
		this.activity = activity;
	}

	public UMSocialService getmController() {
		return mController;
	}

	public UMImage makeUmImage(Context context, String url, String imageTitle, String imageTargetUrl,
			String imageDescription, float scale) {
		return new UMImage(context, url);
	}

	public UMImage makeUmImage(Context context, int resId, String imageTitle, String imageTargetUrl,
			String imageDescription, float scale) {
		return new UMImage(context, resId);
	}

	public void setShareContent(String content, String title, String targetUrl, UMImage image) {
		this.content = content;
		this.title = title;
		this.targetUrl = targetUrl;
		this.image = image;
	}

	/**
	 * Title and target URL travel on the image object rather than on the controller, so they are
	 * set on it before it is handed over as share media.
	 */
	public void share() {
		image.setTitle(title);
		image.setTargetUrl(targetUrl);
		mController.setShareContent(content);
		mController.setShareMedia(image);
		mController.openShare(activity, false);
	}
}
