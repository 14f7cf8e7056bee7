/*
 * Screen-dependent sizing helpers and Uri builders. getScaleWidthAndHeight fits an image's width
 * and height between maximum and minimum bounds. It switches to the second set of bounds when the
 * default display is narrower than screenScale. getMappingScreenSize makes the same width test to
 * pick one of two values. getHeadUri and getLoacalResUri build Uris from a name or a resource id.
 */
package com.velvato.common.utils;

import android.app.Activity;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

public class GstoneUtil {
	public static int[] getScaleWidthAndHeight(Activity context,
			int screenScale, int width, int height, int maxw, int maxh,
			int minw, int minh, int maxw2, int maxh2, int minw2, int minh2) {
		WindowManager manage = context.getWindowManager();
		Display display = manage.getDefaultDisplay();
		int w = display.getWidth();
		// On a display narrower than screenScale, all four limits come from the second bound set.
		if (w < screenScale) {
			maxw = maxw2;
			maxh = maxh2;
			minw = minw2;
			minh = minh2;
		}
		LogUtil.i("GstoneUtil", "maxw:" + maxw + "|maxh:" + maxh + "|minw:"
				+ minw + "|minh:" + minh);

		// Wide or square input: for example, 800x400 with maxw 400 gives scale 2 and 400x200. The
		// minimum width and height are then applied.
		if (width >= height) {
			if (width > maxw) {
				float scale = 1.0f * width / maxw;
				LogUtil.i("GstoneUtil", "width >= height && width > maxWidth scale:"+scale);
				if (scale > 1) {
					width = maxw;
					height = (int) (height * 1.0f / scale);
				}
			}
			if (width < minw) {
				float scale = 1.0f * minw / width;
				LogUtil.i("GstoneUtil", "width >= height && width < minWidth scale:"+scale);
				width = minw;
				height = (int) (height * 1.0f * scale);
			}
			if (height < minh) {
				height = minh;
			}
		}

		// This is not an else: if raising height to minh above pushed it past width, the portrait
		// rules run too. For example, 300x900 with maxh 600 gives scale 1.5 and 200x600, and width
		// then rises to minw if it is smaller.
		if (height > width) {
			if (height > maxh) {
				float scale = 1.0f * height / maxh;
				LogUtil.i("GstoneUtil", "height > width && height > maxHeight scale:"+scale);
				if (scale > 1) {
					height = maxh;
					width = (int) (width * 1.0f / scale);
					if (width < minw) {
						width = minw;
					}
				}
			}
			if (height < minh) {
				float scale = 1.0f * minh / height;
				LogUtil.i("GstoneUtil", "height > width && height < minHeight scale:"+scale);
				height = minh;
				width = (int) (width * 1.0f * scale);
			}
			if (width < minw) {
				width = minw;
			}
		}
		int[] swh = new int[] { width, height };
		return swh;
	}
	
	public static int getMappingScreenSize(Activity context, int screenScale, int width, int width2) {
		WindowManager manage = context.getWindowManager();
		Display display = manage.getDefaultDisplay();
		LogUtil.i("GstoneUtil", "width:" + display.getWidth() + "|height:"+display.getHeight());
		int w = display.getWidth();
		// The same display-width threshold as getScaleWidthAndHeight: a display at least
		// screenScale wide gets width, and a narrower one gets width2.
		if (w >= screenScale) {
			return width;
		}else{
			return width2;
		}
	}
	
	public static Uri getHeadUri(String head){
		// The head value is appended to a fixed media base URL without encoding.
		return Uri.parse("http://media-bucket.example/" + head);
	}
	
	public static Uri getLoacalResUri(Activity activity, int id){
		// Builds a res-scheme Uri from the app's package name and the numeric resource id.
		return Uri.parse("res://" + activity.getPackageName() + "/" + id);
	}
}
