/*
 * Downloads one file over HTTP into its saved path on its own thread, resuming from the bytes
 * already on disk. downLoad first gets the full length with a separate request. It then sends a
 * Range request and writes the body from the resume offset, while an interceptor wraps the body to
 * report progress. The offset is shared by downLoad, the interceptor and the existence check. The
 * listener hears onPending, then onProgress, then onComplete or onFail; cancel stops the active
 * call.
 */
package org.dalrifen.lib_downfile.down;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.dalrifen.lib_log.LogUtils;
import org.dalrifen.lib_downfile.bean.DownFileBean;
import org.dalrifen.lib_downfile.i.DownFileProgressListener;
import org.dalrifen.lib_downfile.i.ResultListener;

public class DownFileTask extends Thread implements Runnable {

    /**
     * Every callback is skipped while this is null, so events before it is set are lost.
     */
    private DownFileProgressListener downFileProgressListener;
    /**
     * Set once downLoad builds its request; cancel does nothing before then.
     */
    private Call call;
    private DownFileBean downFileBean;
    /**
     * Byte offset to resume from, taken from the local file length, or 0 when the server sends the
     * whole file instead of the range. The interceptor adds it to the progress and total it reports.
     */
    private volatile long start = 0;
    //是否运行
    private volatile boolean isRunning;

    public DownFileTask(DownFileBean downFileBean) {
        this.downFileBean = downFileBean;
    }

    public DownFileTask setDownFileProgressListener(DownFileProgressListener downFileProgressListener) {
        this.downFileProgressListener = downFileProgressListener;
        return this;
    }

    @Override
    public void run() {
        LogUtils.LOG_V("[DownFileTask]->run()");
        downLoad();
    }


    /***
     * 是否处于运行中任务
     * @return
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 检测是否已经下载
     */
    public void isHaveFile(ResultListener<Boolean> resultListener) {
        // Runs on a new thread and answers through the listener; with a null listener nothing
        // runs.
        if (resultListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(downFileBean.filePath);
                    try {
                        // "rwd" mode creates the file if it is absent, so a missing file reads as
                        // length 0.
                        RandomAccessFile break_file = new RandomAccessFile(file, "rwd");
                        //文件存在
                        if (file.exists()) {
                            start = break_file.length();
                        }
                        break_file.close();
                        //文件总大小
                        long total = fileTotalLength();
                        // True only when the local length equals the server length; for example,
                        // 1000 on disk against 1000 reported gives true. An unknown length of -1
                        // never matches. It also leaves start set to the local length.
                        if (start == total) {
                            resultListener.onResult(true);
                        } else {
                            resultListener.onResult(false);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        resultListener.onResult(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultListener.onResult(false);
                    }
                }
            }).start();
        }
    }

    /**
     * 开始下载 支持断点下载
     */
    public void downLoad() {
        isRunning = true;
        InputStream is = null;
        RandomAccessFile break_file = null;
        Response response = null;
        try {
            File file = new File(downFileBean.filePath);
            break_file = new RandomAccessFile(file, "rwd");
            //文件存在
            if (file.exists()) {
                start = break_file.length();
            }
            // Costs a full extra request to the same URL before the ranged one.
            long total = fileTotalLength();
            LogUtils.LOG_V("[DownFileTask]-> 开始下载位置 start=" + start);
            // For example, 400 bytes on disk sends bytes=400- and expects the remaining 600.
            Request request = new Request.Builder()
                    .header("RANGE", "bytes=" + start + "-")
                    .url(downFileBean.fileUrl)
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(50, TimeUnit.SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS)
                    .addInterceptor(new MyInterceptor())
                    .build();
            call = okHttpClient.newCall(request);
            response = call.execute();
            // A server that ignores the range answers 200 with the whole file, written from byte 0.
            if (response.code() != 206) {
                start = 0;
            }
            //回调
            if (downFileProgressListener != null) {
                // Sent after start may have been reset, so it shows the offset actually used.
                downFileProgressListener.onPending(this, start, total);
            }
            // Any 2xx reply passes; anything else becomes an IOException so it reaches onFail.
            if (response != null && response.body() != null && response.isSuccessful()) {
                is = response.body().byteStream();
                //跳过多少个字节
                break_file.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                // Progress fires as this loop pulls bytes through the wrapped body; read returns
                // -1 at the end, and a cancelled call throws instead, leading to onFail.
                while ((len = is.read(buffer)) > 0) {
                    break_file.write(buffer, 0, len);
                }
                break_file.close();
                is.close();
            } else {
                throw new IOException("HTTP " + response.code());
            }
            if (downFileProgressListener != null) {
                downFileProgressListener.onComplete(this, downFileBean);
            }
            LogUtils.LOG_V("[DownFileTask]-> 下载成功 total=" + total);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.LOG_V("[DownFileTask]-> 下载失败 = " + e.getMessage());
            if (downFileProgressListener != null) {
                downFileProgressListener.onFail(this, e.getMessage());
            }
        }
        // Reached after success or any caught exception, so the file and response are released
        // either way.
        Util.closeQuietly(break_file);
        Util.closeQuietly(response);
        isRunning = false;

    }

    /**
     * 停止下载
     */
    public void cancel() {
        // call.cancel makes a blocked execute or read throw, so downLoad also reports onFail after
        // this callback.
        if (call != null) {
            call.cancel();
            isRunning = false;
            if (downFileProgressListener != null) {
                downFileProgressListener.cancel(this);
            }
        }
    }

    /**
     * 获取文件的总大小
     *
     * @return
     */
    private long fileTotalLength() throws IOException {
        // Stays -1 for an unsuccessful or bodiless reply, and contentLength also gives -1 when the
        // server sends no length.
        long fileTotalLength = -1;
        Request request = new Request.Builder()
                .url(downFileBean.fileUrl)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Response response = okHttpClient.newCall(request).execute();
        if (response != null && response.body() != null && response.isSuccessful()) {
            fileTotalLength = response.body().contentLength();
        }
        // Only the length is wanted; closing stops the transfer and frees the connection.
        response.close();
        LogUtils.LOG_V("[DownFileTask]->fileTotalLength = " + fileTotalLength);
        return fileTotalLength;
    }

    private class MyInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            // Wraps the body so its progress is forwarded with start added to both counts. For
            // example, resuming at 400 with 100 of 600 read reports 500 of 1000. start is read at
            // callback time, after downLoad has set it for this response.
            return response.newBuilder().body(new ProgressResponseBody(response.body(),
                    new DownFileProgressListener() {
                        @Override
                        public void onProgress(DownFileBean bean, long progressNum, long totalLength) {
                            if (downFileProgressListener != null) {
                                downFileProgressListener.onProgress(downFileBean, start + progressNum, totalLength + start);
                            }
                        }
                    })).build();
        }


    }
}
