/*
 * Process-wide singleton that sets up one download at a time and relays its events to a caller's
 * DownListener. The caller calls init with a context, then the chained setters saveFilePath,
 * downUrl and listener, then start, which builds a DownFileTask and attaches the shared
 * progressListener. That listener turns byte counts into whole-number percentages and stores the
 * running progress through DownFileDao, keyed by URL. defaultProgress reads that stored progress
 * back later, and stop or reset clears the setup so a new download must be set up again.
 */
package org.dalrifen.lib_downfile.m;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.dalrifen.lib_log.LogUtils;
import org.dalrifen.lib_downfile.bean.DownFileBean;
import org.dalrifen.lib_downfile.down.DownFileTask;
import org.dalrifen.lib_downfile.i.DownFileProgressListener;
import org.dalrifen.lib_downfile.i.DownListener;
import org.dalrifen.lib_downfile.i.ResultListener;

/**
 * 下载管理类
 */
public class DownFileManager {


    private Context context;

    /**
     * Holds the single instance; the fields below are shared by every caller of getInstance.
     */
    private static DownFileManager manager;
    //下载任务
    private DownFileTask downFileTask;
    //文件的路径
    private String filePath = "";
    //下载链接
    private String fileUrl = "";

    private DownListener listener;

    private DownFileManager() {
    }

    public static DownFileManager getInstance() {
        if (manager == null)
            synchronized (DownFileManager.class) {
                if (manager == null) {
                    manager = new DownFileManager();
                }
            }
        return manager;
    }


    /**
     * Also sets up the database singleton, which DownFileDao lookups in defaultProgress and
     * onProgress rely on.
     */
    public void init(Context context) {
        this.context = context;
        AppSQLiteManager.getInstance().init(context);
    }


    public boolean isDowning() {
        return downFileTask != null && downFileTask.isRunning();
    }

    public boolean isHaveFile() {
        if (!new File(filePath).exists()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when fileUrl is null or empty, and start aborts on a true result.
     */
    public boolean isHaveFileUrl() {
        return TextUtils.isEmpty(fileUrl);
    }


    /**
     * 保存下载文件的路径
     *
     * @param filePath
     */
    public DownFileManager saveFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * 下载时的事件回调
     *
     * @param listener
     * @return
     */
    public DownFileManager listener(DownListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * 下载的链接
     *
     * @param downUrl
     * @return
     */
    public DownFileManager downUrl(String downUrl) {
        this.fileUrl = downUrl;
        return this;
    }


    /**
     * 默认进度回调事件
     *
     * @param fileUrl
     */
    public void defaultProgress(String fileUrl, ResultListener<Long> progressResultListener) {
        if (!TextUtils.isEmpty(fileUrl)) {
            DownFileBean downFileBean = AppSQLiteManager.getInstance().getDownFileDao().queryByFileUrl(fileUrl);
            if (downFileBean != null) {
                if (!TextUtils.isEmpty(downFileBean.filePath)) {
                    if (new File(downFileBean.filePath).exists()) {
                        LogUtils.LOG_V("[DownFileDao]->" + new Gson().toJson(downFileBean));
                        if (progressResultListener != null) {
                            progressResultListener.onResult((long) format(downFileBean.currentProgress, downFileBean.fileTotalLength));
                        }
                    }
                } else {
                    AppSQLiteManager.getInstance().getDownFileDao().clear();
                }
            }
        }

    }


    /**
     * 开始下载
     */
    public void start() {
        //判断文件路径是否正确
        LogUtils.LOG_V("[filePath]->filePath = " + filePath);
        // reset sets filePath to null, and TextUtils.isEmpty treats null as empty, so a start
        // after reset stops here with a toast.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.TOAST(context, "文件存储路径不存在！");
            return;
        }
        File file = new File(filePath);
        // 文件是否已存在
        if (isHaveFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.TOAST(context, "下载文件创建失败！");
                return;
            }
        }
        // 是否有正在下载的任务
        if (isDowning()) {
            LogUtils.TOAST(context, "文件正在下载！");
            return;
        }
        // 是否有下载地址
        if (isHaveFileUrl()) {
            LogUtils.TOAST(context, "文件下载地址不存在！");
            return;
        }
        // 下载文件
        // 1,创建保存下载任务
        DownFileBean downFileBean = new DownFileBean();
        downFileBean.fileUrl = fileUrl;
        downFileBean.filePath = filePath;
        // The new task replaces any earlier finished one; progressListener is one shared instance,
        // so every task reports through the same listener field.
        downFileTask = new DownFileTask(downFileBean);
        downFileTask.setDownFileProgressListener(progressListener);
        //2,开启下载任务
        downFileTask.start();
    }


    /**
     * 判断文件是否有已经下载
     *
     * @param filePath
     * @param fileUrl
     */
    public void isFileDowned(String filePath, String fileUrl, ResultListener<Boolean> resultListener) {
        // Uses a throwaway task built from the given path and URL, so the manager's own filePath,
        // fileUrl and downFileTask stay unchanged.
        DownFileBean fileBean = new DownFileBean();
        fileBean.filePath = filePath;
        fileBean.fileUrl = fileUrl;
        DownFileTask fileTask = new DownFileTask(fileBean);

        fileTask.isHaveFile(new ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                if (resultListener != null) {
                    resultListener.onResult(data);
                }
            }
        });
    }


    /**
     * 取消下载
     */
    public void stop() {
        if (downFileTask != null) {
            downFileTask.cancel();
            // reset also nulls the URL, path and listener, so all three must be set again before
            // the next start.
            reset();
        }
    }


    /**
     * Bridges task callbacks to the DownListener set through listener(). Each callback checks
     * listener for null because reset may have cleared it while a task was still reporting.
     */
    private DownFileProgressListener progressListener = new DownFileProgressListener() {
        @Override
        public void onComplete(DownFileTask downFileTask, DownFileBean downFileBean) {
            super.onComplete(downFileTask, downFileBean);
            LogUtils.LOG_V("[DownFileProgressListener]->onComplete()" + downFileBean.filePath);
            if (listener != null) listener.onComplete(downFileBean);
        }

        @Override
        public void onFail(DownFileTask downFileTask, String message) {
            super.onFail(downFileTask, message);
            LogUtils.LOG_V("[DownFileProgressListener]->onFail()");
            if (listener != null) listener.onFail(message);
        }

        @Override
        public void onPending(DownFileTask downFileTask, long start, long fileSize) {
            super.onPending(downFileTask, start, fileSize);
            LogUtils.LOG_V("[DownFileProgressListener]->onPending()");
            // onPrepare receives the starting offset as a percentage of fileSize, while fileSize
            // itself is passed through as bytes.
            if (listener != null)
                listener.onPrepare("onPending", (long) format(start, fileSize), fileSize);
        }

        @Override
        public void onProgress(DownFileBean bean, long currentProgress, long fileLength) {
            LogUtils.LOG_V("[DownFileProgressListener]->onProgress()");
            //保存当前下载的任务
            bean.currentProgress = currentProgress;
            // The bean is updated before saving so the stored record carries the latest byte count
            // and total, which defaultProgress later turns into a percentage.
            bean.fileTotalLength = fileLength;
            // Update-or-insert keyed by fileUrl keeps one record per URL instead of adding a row
            // on every progress tick.
            if (AppSQLiteManager.getInstance().getDownFileDao().isHave(bean.fileUrl)) {
                LogUtils.LOG_V("[DownFileProgressListener]->update()");
                AppSQLiteManager.getInstance().getDownFileDao().update(bean);
            } else {
                AppSQLiteManager.getInstance().getDownFileDao().insert(bean);
                LogUtils.LOG_V("[DownFileProgressListener]->insert()");
            }
            // Percent values are cut to whole numbers by the long cast, so 1 of 3 bytes gives
            // 33.33 and then 33.
            if (listener != null)
                listener.onProgress((long) format(currentProgress, fileLength));
        }

        @Override
        public void onHaveDownloaded(File file) {
            super.onHaveDownloaded(file);
            // The toast is posted to the main looper so it is shown from the main thread, whatever
            // thread the task reports on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.TOAST(context, "文件已下载：" + file.getPath());
                }
            });

        }

        @Override
        public void cancel(DownFileTask downFileTask) {
            super.cancel(downFileTask);

        }
    };


    /**
     * 重置数据
     */
    public void reset() {
        fileUrl = null;
        filePath = null;
        listener = null;
        if (downFileTask != null) {
            downFileTask.cancel();
            downFileTask = null;
        }
    }

    /**
     * Returns progress as a percentage of fileSize: 300 of 1200 gives 0.25 and then 25.0. The
     * division is done in double, so a fileSize of 0 gives Infinity for a positive progress, or
     * NaN when progress is also 0.
     */
    private float format(long progress, long fileSize) {
        float p = (float) (progress * 1.0 / fileSize);
        LogUtils.LOG_V("[format]->p=" + (p * 100));
        return p * 100;
    }


    // 如果需要在子线程中更新UI需要使用如下方法
    public void runOnUiThread(Runnable r) {
        // Does nothing when init has not supplied a context.
        if (context != null) {
            new Handler(context.getMainLooper()).post(r);
        }
    }

}
