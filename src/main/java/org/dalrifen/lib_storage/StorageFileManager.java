/*
 * Process-wide facade that holds the storage folder name and builds the SDCardUtil,
 * SavePictureUtil and SaveVideoUtil helpers. Callers must call setRootFileName before init, and
 * init before any path or save method. Each path or save method checks its helper and throws
 * NullPointerException when init has not run.
 */
package org.dalrifen.lib_storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import org.dalrifen.lib_log.LogUtils;

/**
 * 文件存储管理类
 */

public final class StorageFileManager {

    private static StorageFileManager manager;

    private Context context;

    private String ROOT_FILE_NAME;

    private SDCardUtil sdCardUtil; // SDCard工具类

    private SavePictureUtil savePictureUtil;//保存图片到相册

    private SaveVideoUtil saveVideoUtil;//保存视频到相册

    private StorageFileManager() {
    }

    /**
     * Double-checked locking creates the single instance once, even when several threads call this
     * at the same time.
     */
    public static StorageFileManager newInstance() {
        if (manager == null) {
            synchronized (StorageFileManager.class) {
                if (manager == null) {
                    manager = new StorageFileManager();
                }
            }
        }
        return manager;
    }

    /**
     * 设置 日志调试 是否开启
     *
     * @return
     */
    public StorageFileManager isDebug(boolean isDebug) {
        // Sets the static debug flag in LogUtils, so the choice applies to all logging, not only
        // to storage.
        LogUtils.newInstance().init(isDebug);
        return this;
    }


    /**
     * 初始化SDCard工具类
     *
     * @param context Application的Context
     */
    public void init(Context context) {
        this.context = context;
        // A null or empty folder name stops init before any helper is built, so a later rootPath
        // call also throws.
        if (isCheckRootFileName()) {
            throw new NullPointerException("文件的根目录名字不能为空，请通过setRootFileName()设置根目录名字，不可以为空");
        }
        // The folder name is handed over here, so a setRootFileName after init does not change the
        // helper's path.
        sdCardUtil = new SDCardUtil(context, ROOT_FILE_NAME);
        savePictureUtil = new SavePictureUtil(context);
        saveVideoUtil = new SaveVideoUtil(context);
    }


    /**
     * 检查根目录的文件名字
     *
     * @return
     */
    private boolean isCheckRootFileName() {
        return TextUtils.isEmpty(ROOT_FILE_NAME);
    }


    /**
     * 设置存储文件夹的名字
     *
     * @param fileName 文件夹名字，不可以为null
     */
    public StorageFileManager setRootFileName(String fileName) {
        // Takes effect only when init runs afterwards.
        this.ROOT_FILE_NAME = fileName;
        return this;
    }

    /**
     * 获取文件夹路径
     */
    public String rootPath() {
        if (sdCardUtil == null) {
            throw new NullPointerException("sdCardUtil is null");
        }
        // Creates the folder on each call if it is missing, because SDCardUtil calls mkdirs.
        return sdCardUtil.getRootPath();
    }

    /**
     * 获取图片路径
     */
    public String getImgPath() {
        if (sdCardUtil == null) {
            throw new NullPointerException("sdCardUtil is null");
        }
        // Each call creates a new empty timestamped PNG file and returns its path.
        return sdCardUtil.getImgPath();
    }

    /**
     * 文件夹name
     */
    public String rootPathName() {
        if (sdCardUtil == null) {
            throw new NullPointerException("sdCardUtil is null");
        }
        return sdCardUtil.getROOT_FILE_NAME();
    }

    /**
     * 保存图片到系统相册
     */
    public void saveBitmapToPhotoAlbum(Bitmap bitmap, CallBack<SaveImageBean> callBack) {
        if (savePictureUtil == null) {
            throw new NullPointerException("savePictureUtil is null");
        }
        savePictureUtil.androidSaveBitmap(bitmap, callBack);
    }

    /**
     * 保存视频到系统相册
     */
    public void saveVideoToPhotoAlbum(File videoFile){
        if (saveVideoUtil== null) {
            throw new NullPointerException("saveVideoUtil is null");
        }
       saveVideoUtil.androidSaveVideo(videoFile);
    }


}
