/*
 * Picks a storage root from the mount state and SDK level, appends the configured folder name, and
 * creates that folder on demand. On devices at Android 10 or later with mounted external storage,
 * it uses the app-specific external files directory. Below Android 10, it uses the shared external
 * storage root. Without mounted storage, it falls back to the internal cache directory. getImgPath
 * builds on this root to hand out new empty PNG files.
 */
package org.dalrifen.lib_storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.dalrifen.lib_log.LogUtils;

public class SDCardUtil {

    private String ROOT_FILE_NAME = "";
    public Context context;

    public SDCardUtil(Context context, String ROOT_FILE_NAME) {
        this.context = context;
        this.ROOT_FILE_NAME = ROOT_FILE_NAME;
    }


    public String getROOT_FILE_NAME() {
        return ROOT_FILE_NAME;
    }

    /**
     * 路径
     */
    public String getRootPath() {
        // Each call resolves the path again and calls mkdirs, which creates any missing parent
        // directories. For example, an external files directory X and the folder name demo give
        // X/demo.
        File rootFile;
        String pathName;
        if (isHaveSDCard()) { // 有内存卡
            if (isAfter29()) { // Android 10以上
                pathName = after29StoragePath(context);
            } else { // Android 10以下
                pathName = before29StoragePath(context);
            }
        } else {
            pathName = noSdcardStoragePath(context);
        }
        rootFile = new File(pathName + File.separator + ROOT_FILE_NAME);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile.getAbsolutePath();
    }


    /**
     * Android 10以下
     */
    private String before29StoragePath(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (TextUtils.isEmpty(path)) {
            // Falls back to the app's external cache directory when the shared storage path comes
            // back empty.
            path = context.getExternalCacheDir().getPath();
        }
        LogUtils.LOG_V("[SDCardUtil]->Android10以下 = " + path);
        return path;
    }


    /**
     * Android 10以上
     */
    private String after29StoragePath(Context context) {
        String path;
        path = context.getExternalFilesDir(null).getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            path = context.getExternalCacheDir().getPath();
        }
        LogUtils.LOG_V("[SDCardUtil]->Android10以上 = " + path);
        return path;
    }


    /**
     * 无内存卡
     */
    private String noSdcardStoragePath(Context context) {
        String path;
        path = context.getCacheDir().getPath();
        LogUtils.LOG_V("[SDCardUtil]-> 无内存卡 = " + path);
        return path;
    }


    /**
     * 拿到图片的地址
     */
    public String getImgPath() {
        // 判断文件夹是否存在
        String fileImgRoot = getRootPath() + File.separator + "sharePicture";
        File fileImageRoot = new File(fileImgRoot);
        if (!fileImageRoot.exists()) {
            fileImageRoot.mkdir();
        }
        // 创建文件的地址
        File imgFile = new File(fileImgRoot, "share_" + System.currentTimeMillis() + ".png");
        try {
            // If creation fails, the stack trace is printed and the path is still returned, so
            // callers may get a path with no file behind it.
            imgFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgFile.getPath();
    }


    /**
     * 有没有SD卡
     */
    public static boolean isHaveSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Android 10以上
     */
    public static boolean isAfter29() {
        // Q is API level 29, so this is true from Android 10 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

}
