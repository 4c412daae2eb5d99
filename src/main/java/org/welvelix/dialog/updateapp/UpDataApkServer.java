/*
 * Downloads the update APK in a background service through DownFileManager into
 * AppUtils.getApkPath(). It reports each stage as a DownApkBean under the down_apk type through
 * YxjObservableManager, where the update dialog's observer picks it up. onStartCommand takes the
 * URL from a bundle under Constants.DATA, checks it and calls start. Listener callbacks post to
 * the main looper before they update the notification or publish state.
 */
package org.welvelix.dialog.updateapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;

import org.welvelix.base.Constants;
import org.welvelix.observer.DownApkBean;
import org.welvelix.observer.DownApkEnum;
import org.welvelix.observer.ObservableBean;
import org.welvelix.observer.ObservableConstant;
import org.welvelix.observer.YxjObservableManager;
import org.welvelix.util.AppUtils;
import org.welvelix.util.LogUtils;
import org.welvelix.util.ToastUtil;
import org.dalrifen.lib_downfile.bean.DownFileBean;
import org.dalrifen.lib_downfile.i.DownListener;
import org.dalrifen.lib_downfile.i.ResultListener;
import org.dalrifen.lib_downfile.m.AppSQLiteManager;
import org.dalrifen.lib_downfile.m.DownFileManager;

public class UpDataApkServer extends Service {


    /**
     * Extras key; the URL must sit inside the bundle stored under Constants.DATA, not directly on
     * the intent.
     */
    public static final String APK_URL = "ApkUrl";

    /**
     * Keeps the last URL, so an intent without a bundle reuses the previous address.
     */
    private String ApkUrl = "";


    @Override
    public IBinder onBind(Intent intent) {
        return myIBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        myIBinder = new MyIBinder();
        LogUtils.LOG_V("[UpDataApkServer]->onCreate() ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.LOG_V("onStartCommand------------------------->");
        try {
            // A null intent makes this call throw NullPointerException, which the catch below
            // absorbs.
            Bundle bundle = intent.getBundleExtra(Constants.DATA);
            if (bundle != null) {
                ApkUrl = bundle.getString(APK_URL);
            }
            if (!TextUtils.isEmpty(ApkUrl) && ApkUrl.contains(".apk")) {
                start(ApkUrl);
            } else {
                ToastUtil.T(this, "更新Url地址异常！");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.LOG_V("[UpDataApkServer]->onDestroy() ");
    }

    private NotificationUtil notificationUtil;

    /**
     * Replaces any earlier notification, deletes the old file and clears the library's download
     * records before starting. Because of this, every call downloads from zero instead of resuming
     * a partial file.
     */
    public void start(String url) {
        LogUtils.LOG_V("start------------------------->");
        if (notificationUtil != null) {
            notificationUtil.reset();
            notificationUtil = null;
        }
        notificationUtil = new NotificationUtil(this);
        notificationUtil.setContentTitle("下载等待...");
        String filePath = AppUtils.getApkPath();
        //每次下载的时候可以删除曾经下载的文件
        File file = new File(filePath);
        // The delete result is ignored, so a missing file is not an error.
        file.delete();
        AppSQLiteManager.getInstance().getDownFileDao().clear();
        DownFileManager.getInstance()
                .listener(listener)
                .downUrl(url)
                .saveFilePath(filePath)
                .start();

    }

    /**
     * 取回已下载的进度，重新显示进度条
     */
    public void defaultProgress(String url) {
        // Asks the manager for the stored progress of this URL and replays it through the
        // listener, so the dialog receives it as a Downing state.
        DownFileManager.getInstance().defaultProgress(url, new ResultListener<Long>() {
            @Override
            public void onResult(Long progress) {
                //重新计算进度条 用于重新显示进度
                listener.onProgress(progress);
            }
        });
    }

    /**
     * Every callback hops to the main looper before touching the notification, and progress values
     * are cast to int.
     */
    private DownListener listener = new DownListener() {
        @Override
        public void onPrepare(String msg, long progress, long total) {
            org.dalrifen.lib_log.LogUtils.LOG_V("[DownListener]->msg = " + msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationUtil.setContentTitle("下载等待...");
                    changed((int) progress, "", DownApkEnum.Prepare);
                }
            });
        }

        @Override
        public void onProgress(long progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    org.dalrifen.lib_log.LogUtils.LOG_V("[DownListener]->progress = " + progress);
                    notificationUtil.setProgress((int) progress);
                    changed((int) progress, "", DownApkEnum.Downing);
                }
            });
        }

        @Override
        public void onComplete(DownFileBean bean) {
            org.dalrifen.lib_log.LogUtils.LOG_V("[DownListener]->onComplete = " + bean.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //下载完毕
                    InsertBroadCast.sendBroadCast(UpDataApkServer.this);
                    // Completion always publishes 100, whatever value the library last reported.
                    changed(100, "", DownApkEnum.Complete);
                }
            });
        }

        @Override
        public void onFail(String error) {
            org.dalrifen.lib_log.LogUtils.LOG_V("[DownListener]->onFail = " + error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error text is only logged; a Fail state with an empty message is
                    // published, so the dialog shows empty text before closing.
                    changed(0, "", DownApkEnum.Fail);
                }
            });
        }
    };

    public void runOnUiThread(Runnable runnable) {
        new Handler(getMainLooper()).post(runnable);
    }

    public MyIBinder myIBinder = null;

    public class MyIBinder extends Binder {
        public void doTask() {
            LogUtils.LOG_V("[UpDataApkServer]->doTask() ");
        }
    }


    /**
     * Wraps the values into a DownApkBean and passes it to the manager, which delivers it to every
     * observer that has registered there.
     */
    public void changed(int progress, String msg, DownApkEnum downApkEnum) {
        YxjObservableManager.newInstance().changed(new ObservableBean<DownApkBean>(ObservableConstant.down_apk, new
                DownApkBean(progress, msg, downApkEnum)));
    }


}
