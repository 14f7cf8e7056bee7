/*
 * Resolves File paths for avatars, documents, images and HTML pages under a gstone/<package
 * name>/files tree on external storage, creating any missing directories along the way. Every
 * getter returns null unless the storage state is MEDIA_MOUNTED, so callers must handle null. Only
 * directories are created; the returned file itself may not exist yet.
 */
package com.velvato.common.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalFileStorage {
    private static final String FILE_PATH_APP = "gstone";
    private static final String FILE_PATH_FILES = "files";
    private static final String FILE_PATH_DOC = "doc";
    private static final String FILE_PATH_IMAGE = "image";
    private static final String FILE_PATH_AVATAR = "avatar";
    private static final String FILE_PATH_HTML = "html";

    /**
     * An empty .nomedia file makes Android's media scanner skip the directory; a failed create is
     * ignored.
     */
    private static void shieldMediaDirectory(File dir) {
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the tree one level at a time with mkdir, so each level relies on its parent already
     * existing; mkdir results are not checked. The .nomedia marker is added only when gstone is
     * created here, not to an existing gstone directory.
     */
    private static File checkExternalFilesStorage(Context context) {
        File file = null;
        File storageDir = new File(Environment.getExternalStorageDirectory(), FILE_PATH_APP);
        if (!storageDir.exists()) {
            storageDir.mkdir();
            shieldMediaDirectory(storageDir);
        }
        storageDir = new File(storageDir, context.getPackageName());
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        file = new File(storageDir, FILE_PATH_FILES);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Places filename under files/avatar; callers such as AvatarLoader check exists() themselves.
     */
    public static File getAvatarFile(Context context, String filename) {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File storageDir = checkExternalFilesStorage(context);
            storageDir = new File(storageDir, FILE_PATH_AVATAR);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            file = new File(storageDir, filename);
        }
        return file;
    }


    public static File getDocFile(Context context, String filename) {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File storageDir = checkExternalFilesStorage(context);
            storageDir = new File(storageDir, FILE_PATH_DOC);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            file = new File(storageDir, filename);
        }
        return file;
    }

    public static File getImageFile(Context context, String filename) {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File storageDir = checkExternalFilesStorage(context);
            storageDir = new File(storageDir, FILE_PATH_IMAGE);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            file = new File(storageDir, filename);
        }
        return file;
    }


    /**
     * The folder is created directly under files, not under the doc subdirectory.
     */
    public static File getDocFolder(Context context, String foldername) {
        File folder = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File storageDir = checkExternalFilesStorage(context);
            folder = new File(storageDir, foldername);
            if (!folder.exists()) {
                folder.mkdir();
            }
        }
        return folder;
    }

    /**
     * 根据文件的路径名，获取，生成HTML文件
     *
     * @param context
     * @param filename
     * @return
     */
    public static File getHtmlFile(Context context, String filename) {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File storageDir = checkExternalFilesStorage(context);
            storageDir = new File(storageDir, FILE_PATH_HTML);
            // Strips the last extension to form a folder per page, created with mkdirs because
            // filename may contain subdirectories. The page keeps its last path segment as its
            // name: "a/b.html" resolves to html/a/b/b.html.
            int index = filename.lastIndexOf('.');
            if (index < 0) index = filename.length();
            File parent = new File(storageDir, filename.substring(0, index));//同名同级文件路径
            if (!parent.exists()) {//创建同级路径
                parent.mkdirs();
            }
            file = new File(parent, new File(filename).getName());//通过同级路径下的htnl文件
        }
        return file;
    }

    public static File getHtmlFolder(Context context, String filename) {
        File folder = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File storageDir = checkExternalFilesStorage(context);
            File htmlPath = new File(storageDir, FILE_PATH_HTML);
            // Resolves the same folder getHtmlFile uses as the page's parent, so "a/b.html" gives
            // html/a/b.
            int index = filename.lastIndexOf('.');
            if (index < 0) index = filename.length();
            folder = new File(htmlPath, filename.substring(0, index));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return folder;
    }
}
