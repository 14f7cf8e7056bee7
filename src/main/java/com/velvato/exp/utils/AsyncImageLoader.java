/*
 * Loads images from URLs off the calling thread, rounds their corners, and caches them by URL
 * through soft references, so memory pressure can reclaim them. loadDrawable returns a cached
 * Drawable at once when it is still reachable. Otherwise it returns null, downloads on a new
 * thread, caches the result, and hands it to the ImageCallback through a Handler on the calling
 * thread.
 */
package com.velvato.exp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.velvato.common.net.ServerUrl;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
    // SoftReference是软引用，是为了更好的为了系统回收变量
    static Bitmap bitmap;

    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    public Drawable loadDrawable(final String imageUrl,
            final ImageCallback imageCallback, final int num) {
        SoftReference<Drawable> softReference;
        // The cache is shared between the caller and the download threads, so every access holds
        // its lock.
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            // 从缓存中获取
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        // Created on the calling thread, so that thread needs a Looper, and imageLoaded runs on
        // it.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        // 如果缓存过没有
        // 新建一个线程,用来从网络上获取图片
        new Thread() {
            @Override
            public void run() {
                // A failed load gives null, which is still cached and sent to the callback. A
                // later call finds an empty reference and downloads again.
                Drawable drawable = loadImageFromUrl(imageUrl,num);
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * num goes unchanged to RecfView.GetRoundedCornerBitmap; any exception during fetch or
     * decoding is logged and null is returned.
     */
    private static Drawable loadImageFromUrl(String strUrl, int num) {
        URL url;
        BitmapDrawable bd = null;
        try {
            // 网络操作,联网获取话像的代码
            url = new URL(ServerUrl.rewrite(strUrl));
            InputStream is = (InputStream) url.getContent();
            Bitmap bitmap = RecfView.GetRoundedCornerBitmap(BitmapFactory
                    .decodeStream(is), num);
            bd = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bd;
    }

    public interface ImageCallback {
        /**
         * 返回一些,结果
         * 
         * @param imageDrawable
         * @param imageUrl
         */
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
