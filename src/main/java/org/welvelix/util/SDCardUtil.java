/*
 * Finds a directory named jbh_wisdom_stores_helper for the app's files. It tries the shared
 * external storage root first, then the cache directories, then the app's external downloads
 * folder, and finally internal files.
 */
package org.welvelix.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Description : sd卡工具类
 */

public class SDCardUtil {

    public static String getSaveDir(Context context) {

        // A null context fails at once, since every fallback path needs it.
        if (context == null) {
            throw new IllegalArgumentException("Context 不能为空");
        }
        String dir = null;
        String ROOT_DIR = "/jbh_wisdom_stores_helper";
        // When storage is mounted it uses the external root; if that path is empty or the text
        // "null", it falls back to the external cache dir, then the internal cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory().getPath();
            if (isEmptyStr(dir)) {
                File file = context.getExternalCacheDir();
                if (file != null) {
                    dir = file.getPath();
                } else {
                    dir = context.getCacheDir().getPath();
                }
            }
        } else {
            dir = context.getCacheDir().getPath();
        }
        // ROOT_DIR begins with a slash, so /storage/emulated/0 becomes
        // /storage/emulated/0/jbh_wisdom_stores_helper.
        dir = dir + ROOT_DIR;
        File localPathDir = new File(dir);
        // exists is checked first, so mkdirs runs only when the directory is missing; if it cannot
        // be created, the method falls back.
        if (localPathDir.exists() || localPathDir.mkdirs()) {
            return localPathDir.getAbsolutePath();
        } else {
            File externalDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "jbh_wisdom_stores_helper");
            if (externalDir.mkdirs() || externalDir.exists()) {
                return externalDir.getPath();
            } else {
                // The last fallback returns the path without creating the directory.
                File filesDir = new File(context.getFilesDir(), "jbh_wisdom_stores_helper");
                return filesDir.getPath();
            }
        }
    }

    public static boolean isEmptyStr(CharSequence input) {
        // The literal string "null" also counts as empty.
        return TextUtils.isEmpty(input) || "null".equals(input);
    }

}
