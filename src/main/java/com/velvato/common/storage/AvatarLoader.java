/*
 * Loads, caches, refreshes and uploads avatar bitmaps. It uses three layers: the in-memory
 * ImageCache, files resolved by ExternalFileStorage, and an OSS object store reached through
 * OSSClientAgent. loadAvatar first answers from memory or disk through the callback. Then, on a
 * pool thread, it compares the remote ETag with the local file's MD5 and downloads when they
 * differ or nothing local exists, saving a full image plus a "_s" thumbnail. loadGroupAvatar runs
 * one loadAvatar per member and tiles the results once every slot is filled. Two static timestamp
 * maps, each locked on itself, hold back repeat work on missing avatars and freshly built group
 * avatars.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.R;
import com.velvato.common.effect.JoinBitmaps;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.LIFOTask;
import com.velvato.common.net.LIFOThreadPool;
import com.velvato.common.oss.OSSClientAgent;
import com.velvato.common.utils.BitConverter;
import com.velvato.common.utils.ImageCache;
import com.velvato.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;

public final class AvatarLoader {
    /**
     * Static so every loader instance shares it; decoded lazily by getDefaultAvatar and handed out
     * as the placeholder for misses, 404s and failed group members.
     */
    private static Bitmap defaultAvatar;
    /**
     * Filename to the time in milliseconds when OSS last answered 404 for it; a mode-0 cache miss
     * within CHECK_DELAY of that time is answered with the default avatar up front.
     */
    private static HashMap<String, Long> noAvatarMap = new HashMap<String, Long>();
    /**
     * Group filename to the time its composite was last built from successful member loads;
     * loadGroupAvatar returns early inside GROUP_CHECK_DELAY of it.
     */
    private static HashMap<String, Long> groupAvatarMap = new HashMap<String, Long>();

    private static final int CHECK_DELAY = 20 * 1000;
    private static final int GROUP_CHECK_DELAY = 10 * 1000;
    /**
     * Edge bound in pixels passed to getSuitableBitmap both when decoding a download and when
     * preparing an upload.
     */
    public static final int MAX_AVATAR_SIZE = 720;
    /**
     * Edge length of saved thumbnails and of the square each group tile is scaled to in
     * zoomBitmap.
     */
    private static final int AVATAR_SIZE = 160;
    private static final float TARGET_WIDTH = AVATAR_SIZE;
    private static final float TARGET_HEIGHT = AVATAR_SIZE;
    private LIFOThreadPool threadPool;
    private ImageCache cache;

    public AvatarLoader() {
        // Passes 8 as the pool size.
        this(8);
    }

    public AvatarLoader(int threadPoolSize) {
        threadPool = new LIFOThreadPool(threadPoolSize);
        cache = ImageCache.getInstance();
    }

    /**
     * Inserts "_s" before the last dot, or appends it when there is no dot: "u1.jpg" gives
     * "u1_s.jpg", "u1" gives "u1_s".
     */
    private static String getThumbFilename(String filename) {
        LogUtil.i("AvatarLoader", "getThumbFilename filename:" + filename);
        int index = filename.lastIndexOf('.');
        if (index < 0) index = filename.length();
        LogUtil.i("AvatarLoader", "getThumbFilename index:" + index);
        return filename.substring(0, index) + "_s" + filename.substring(index);
    }

    /**
     * Quietly does nothing when getAvatarFile returns null because storage is not mounted; any
     * exception while writing is only printed, never thrown to the caller.
     */
    private static void saveAvatar(Context context, String filename,
                                   Bitmap bmp, int sizeMode) {
        FileOutputStream fOut = null;
        File avatar = ExternalFileStorage.getAvatarFile(context, filename);
        if (avatar != null) {
            try {
                String thumb = getThumbFilename(filename);
                File thumbFile = ExternalFileStorage.getAvatarFile(context, thumb);
                // The format comes from the extension of the full name, and the thumbnail reuses
                // the same format so both files decode the same way.
                Bitmap.CompressFormat fmt = LocalBitmap.getCompressFormat(filename);
                fOut = new FileOutputStream(avatar);// 创建文件输出流
                bmp.compress(fmt, 100, fOut);
                fOut.close();
                // Cleared so the finally block only closes the thumbnail stream, if one was
                // opened, and never closes the first stream twice.
                fOut = null;
                // Mode 0 always regenerates the thumbnail from the new bitmap; any other mode only
                // creates one when none exists yet.
                if (0 == sizeMode || !thumbFile.exists()) {
                    Bitmap thumbBmp = LocalBitmap.resizeBitmap(context, bmp, AVATAR_SIZE, AVATAR_SIZE);
                    fOut = new FileOutputStream(thumbFile);
                    thumbBmp.compress(fmt, 100, fOut);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Mode 0 reads the "_s" thumbnail and any other mode reads the full file. The cache key is
     * always the plain filename, so a thumbnail may end up cached under it. Mode 1 never writes
     * the cache, and an existing entry is never overwritten. Returns null when storage is
     * unmounted, the file is absent or it fails to decode.
     */
    private Bitmap getAvatar(Context context, String filename, int sizeMode)
            throws IOException {
        Bitmap bmp = null;
        String fn = filename;
        if (0 == sizeMode) {
            fn = getThumbFilename(filename);
        }
        File avatar = ExternalFileStorage.getAvatarFile(context, fn);
        if (avatar != null && avatar.exists()) {
            bmp = BitmapFactory.decodeFile(avatar.getAbsolutePath());
            if (1 != sizeMode && cache.get(filename) == null) {
                cache.put(filename, bmp);
            }
        }
        return bmp;
    }

    /**
     * 根据图片数量拼合成一张头像
     */
    private static Bitmap createTogetherBitmap(Bitmap[] bs,Context context) {
        // Only bs[0] fixes the output size: zoomBitmap makes it 160x160, a blank canvas of that
        // size is created, and JoinBitmaps.join draws all of bs onto it using the shorter edge.
        // Returns null when the first slot is null.
        Bitmap bitmap = null;
        if (bs.length >= 1 || bs.length <= 9) {
            if (bs[0] != null) {
                bitmap = bs[0];
                bitmap = zoomBitmap(bitmap);
                // 重新确从bitmap图片获取宽高尺寸
                int newWidth = bitmap.getWidth();
                int newHeight = bitmap.getHeight();
                // 生成上下文相关的Bitmap对象
                bitmap = Bitmap.createBitmap(newWidth, newHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas localCanvas = new Canvas(bitmap);
                // Color 0 is fully transparent, so the canvas starts empty before the tiles are
                // drawn.
                localCanvas.drawColor(0);
                // 画图
                JoinBitmaps.join(localCanvas, Math.min(newWidth, newHeight), Arrays.asList(bs));
            }
        }
        return bitmap;
    }

    /**
     * 生成组头像的文件名
     *
     * @param filenameArr
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public static String makeGroupName(String[] filenameArr)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Hashes the members' bytes (platform default charset) in the given order with no
        // separator, then hex-encodes the digest. So ["a","b"] and ["b","a"] name different
        // groups, while ["ab"] and ["a","b"] give the same name.
        MessageDigest md = MessageDigest.getInstance("MD5");
        for (int i = 0; i < filenameArr.length; i++) {
            md.update(filenameArr[i].getBytes());
        }
        byte[] digest = md.digest();
        return BitConverter.toHexString(digest, 0, digest.length);
    }

    /**
     * Decoded once from resources into the static field; later calls return that same bitmap
     * whatever context they pass.
     */
    public Bitmap getDefaultAvatar(Context context) {
        if (defaultAvatar == null) {
            defaultAvatar = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.default_avatar);
        }
        return defaultAvatar;
    }

    /**
     * A memory hit under the plain filename counts for every mode; otherwise the disk file for the
     * mode is checked (the thumbnail in mode 0). Returns false when storage is not mounted.
     */
    public boolean isLocalCached(Context context, String filename, int sizeMode) {
        boolean exist = false;
        String fn = filename;
        if (0 == sizeMode) {
            fn = getThumbFilename(filename);
        }
        if (cache.get(filename) != null) {// 命中内存缓存
            exist = true;
        } else {
            File avatar = ExternalFileStorage.getAvatarFile(context, fn);
            exist = (avatar == null) ? false : avatar.exists();
        }
        return exist;
    }

    /**
     * Memory first, then disk through getAvatar, which may also fill the cache; null when neither
     * has a copy. No network access happens here.
     */
    public Bitmap getFromLocal(Context context, String filename, int sizeMode)
            throws IOException {
        String fn = filename;
        if (0 == sizeMode) {
            fn = getThumbFilename(filename);
        }
        Bitmap bmp = cache.get(filename);
        if (bmp == null) {
            File avatar = ExternalFileStorage.getAvatarFile(context, fn);
            if (avatar != null && avatar.exists()) {
                bmp = getAvatar(context, filename, sizeMode);
            }
        }
        return bmp;
    }

    public Future<Object> loadGroupAvatar(final Context context,
                                          final String filename, String[] filenameArr,
                                          final IBitmapCallback callback) throws OSSException, IOException {
        // Mode 1 looks up the plain group name, so a composite cached by an earlier build is
        // delivered at once, before any rebuild.
        Bitmap bmp = getFromLocal(context, filename, 1);
        if (bmp != null) {
            callback.OnSuccess(null, bmp);
        }
        Long lastBuilt;
        synchronized (groupAvatarMap) {
            lastBuilt = groupAvatarMap.get(filename);
        }
        // Example: built at time t, so a call at t+4000 returns without loading members, while a
        // call at t+12000 rebuilds.
        if (lastBuilt != null) {
            long lastime = lastBuilt;
            if (System.currentTimeMillis() - lastime < GROUP_CHECK_DELAY) {
                // 时间间隔比较短，就不重新加载头像了
                return null;
            }
        }
        // One slot per member, filled from member callbacks; the first callback that finds no null
        // slot composes the group. A member's loadAvatar can report twice (cached copy, then
        // refreshed copy), so the group may be composed and delivered more than once. An empty
        // array triggers no callback at all.
        final Bitmap[] bmpArr = new Bitmap[filenameArr.length];
        for (int i = 0; i < filenameArr.length; i++) {
            final int pos = i;
            // Members load in mode 0, so each tile starts from a thumbnail when one is cached or
            // on disk.
            loadAvatar(context, filenameArr[i], 0, new IBitmapCallback() {

                @Override
                public void OnSuccess(String objectKey, Bitmap bmp) {
                    // 合成头像
                    bmpArr[pos] = bmp;
                    boolean complete = true;
                    for (Bitmap temp : bmpArr) {
                        if (temp == null) {
                            complete = false;
                            break;
                        }
                    }
                    // Only this success path caches the composite and stamps groupAvatarMap; a
                    // group completed from the failure path below is delivered but not cached or
                    // stamped, so the next call rebuilds it.
                    if (complete) {// 完成
                        Bitmap groupBmp = createTogetherBitmap(bmpArr,context);
                        synchronized (groupAvatarMap) {
                            groupAvatarMap.put(filename,
                                    System.currentTimeMillis());
                        }
                        cache.remove(filename);
                        cache.put(filename, groupBmp);
                        callback.OnSuccess(filename, groupBmp);
                    }
                }

                @Override
                public void OnFailure(String objectKey) {
                    // A failed member is filled with the default avatar so the grid can still
                    // complete.
                    bmpArr[pos] = getDefaultAvatar(context);
                    boolean complete = true;
                    for (Bitmap temp : bmpArr) {
                        if (temp == null) {
                            complete = false;
                            break;
                        }
                    }
                    if (complete) {// 完成
                        Bitmap groupBmp = createTogetherBitmap(bmpArr,context);
                        callback.OnSuccess(filename, groupBmp);
                    }
                }
            });
        }
        // Both exits return null; results reach the caller only through the callback.
        return null;
    }


    /**
     * Defaults to mode 0, the thumbnail.
     */
    public Future<Object> loadAvatar(final Context context,
                                     final String filename, final IBitmapCallback callback)
            throws OSSException {
        return loadAvatar(context, filename, 0, callback);
    }

    public Future<Object> loadAvatar(final Context context,
                                     final String filename, final int sizeMode,
                                     final IBitmapCallback callback) throws OSSException {
        Bitmap bmp = null;
        // The memory cache and the 404 throttle are consulted only in mode 0; other modes start
        // with nothing and leave all work to the background task.
        if (0 == sizeMode) {
            bmp = cache.get(filename);
            Long lastMiss;
            synchronized (noAvatarMap) {
                lastMiss = noAvatarMap.get(filename);
            }
            // Example: a 404 was recorded at t; with no cached copy, a call at t+5000 serves the
            // default avatar, while at t+25000 it serves nothing up front. The task is submitted
            // in both cases.
            if (bmp == null && lastMiss != null) {
                long lastime = lastMiss;
                if (System.currentTimeMillis() - lastime < CHECK_DELAY) {// 时间间隔比较短，就不重新加载头像了
                    bmp = getDefaultAvatar(context);
                }
            }
        }
        if (bmp != null) {
            callback.OnSuccess(null, bmp);
            Log.i(filename, "load form cache" + (bmp.isRecycled() ? "1" : "0"));
        }
        // Copies into finals so the task knows whether the caller already received a bitmap.
        final boolean find = (bmp != null);
        final Bitmap tmp = bmp;

        LIFOTask task = new LIFOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean update = false;
                    boolean localExist = find;
                    Bitmap bmp = tmp;
                    // Nothing was served yet, so disk is tried; a hit is delivered with the
                    // filename as key, which the early cache answer does not pass.
                    if (bmp == null) {
                        bmp = getAvatar(context, filename, sizeMode);
                        if (bmp != null) {
                            localExist = true;
                            callback.OnSuccess(filename, bmp);
                            Log.i(filename, "load from local file");
                        }
                    }
                    OSSClientAgent oss = new OSSClientAgent(context);
                    // With a local copy, only the object headers are fetched and the ETag is
                    // treated as the hex MD5 of the remote content; without one, the object is
                    // downloaded unconditionally.
                    if (localExist) {// 本地存在
                        List<BasicNameValuePair> meta = oss
                                .getOSSHeader(filename);
                        String newMd5String = null;
                        for (BasicNameValuePair pair : meta) {
                            if (!"ETag".equals(pair.getName())) {
                                continue;
                            }
                            newMd5String = pair.getValue();
                            // Strips surrounding quotes, so a header value "\"9a0b\"" becomes
                            // "9a0b" before comparison.
                            if ('"' == newMd5String.charAt(0)) {
                                newMd5String = newMd5String.substring(1,
                                        newMd5String.length() - 1);
                            }
                            break;
                        }
                        // With no ETag header the local copy is kept and nothing is downloaded.
                        if (newMd5String != null) {// 远程服务器存在
                            File avatar = ExternalFileStorage.getAvatarFile(
                                    context, filename);
                            // The comparison is always against the full-size file, even in mode 0;
                            // if only a thumbnail or memory copy exists, update stays false.
                            if (avatar.exists()) {
                                String md5String = LocalFile.getFileMD5(
                                        context, avatar.getAbsolutePath());
                                if (!md5String.equals(newMd5String)) {
                                    update = true;
                                }
                            }
                        }
                    } else {
                        update = true;
                    }
                    if (update) {
                        Log.i(filename, "download from oss");
                        byte[] buf = oss.getOSSData(filename);
                        try {
                            bmp = LocalBitmap.getSuitableBitmap(context, buf,
                                    MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
                            if (bmp == null) {
                                callback.OnFailure(filename);
                            } else {
                                // Saved before the callback and cache update, so the disk copy
                                // exists once listeners are notified; the full-size bitmap is
                                // cached even in mode 0.
                                saveAvatar(context, filename, bmp, sizeMode);
                                callback.OnSuccess(filename, bmp);
                                // 先从cache中移除，再添加进去
                                cache.remove(filename);
                                cache.put(filename, bmp);
                            }
                        } catch (Exception e) {
                            // Decode or save errors are only printed here, so the callback hears
                            // nothing for them.
                            e.printStackTrace();
                        }
                    }
                } catch (OSSException e) {
                    // A 404 from OSS means there is no avatar: the miss time is recorded, any
                    // cached copy is dropped and the default is delivered as a success. Any other
                    // OSS error reports failure.
                    boolean noAvatar = false;
                    if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                        if (404 == e.getOssRespInfo().getStatusCode()) {
                            noAvatar = true;
                            synchronized (noAvatarMap) {
                                noAvatarMap.put(filename, System.currentTimeMillis());
                            }
                            cache.remove(filename);
                            callback.OnSuccess(filename, getDefaultAvatar(context));
                        }
                    }
                    if (!noAvatar) {
                        callback.OnFailure(filename);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.OnFailure(filename);
                }
            }
        });
        task.setName(filename);// 设置任务名
        threadPool.submitTask(task);
        // The task itself is the returned Future.
        return task;
    }

    /**
     * Decodes the image at uri within 720x720, rotates it when a non-zero orientation is reported,
     * encodes it in the format implied by filename and uploads it asynchronously under filename.
     * Disk and memory are touched only after OSS confirms the upload.
     */
    public void uploadAvatar(final Context context, Uri uri,
                             final String filename, final IBitmapCallback callback)
            throws IOException, OSSException {
        final Bitmap bmp;
        Bitmap suitableBitmap = LocalBitmap.getSuitableBitmap(context, uri,
                MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);

        int degree = LocalBitmap.getCameraPhotoOrientation(context, uri);
        if (degree == 0) {
            // 没有旋转,不需要旋转图像
            bmp = suitableBitmap;
        } else {
            // 旋转方向为顺时针degree
            Bitmap rotateBitmap = LocalBitmap.rotateBitmap(context,
                    suitableBitmap, degree);
            bmp = rotateBitmap;
        }

        Bitmap.CompressFormat fmt = LocalBitmap.getCompressFormat(filename);
        byte[] buf = LocalBitmap.getBytes(bmp, fmt);
        OSSClientAgent oss = new OSSClientAgent(context);
        oss.putOSSDataAsync(filename, buf, new SaveCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount,
                                   int totalSize) {
            }

            @Override
            public void onSuccess(String objectKey) {
                try {
                    // Mode 0 overwrites both the full file and the thumbnail with the new image.
                    saveAvatar(context, objectKey, bmp, 0);
                    // Evicted rather than replaced, so the next mode-0 load decodes the fresh
                    // thumbnail from disk.
                    cache.remove(objectKey);
                    callback.OnSuccess(objectKey, bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Local files and the cache are left unchanged when the upload fails.
                callback.OnFailure(objectKey);
            }
        });
    }

    /**
     * Scales the width and height independently to 160x160, without keeping the aspect ratio: a
     * 320x160 input scales by 0.5 and 1.0. The filter flag smooths the result.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = TARGET_WIDTH / width;
        float scaleHeight = TARGET_HEIGHT / height;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }
}
