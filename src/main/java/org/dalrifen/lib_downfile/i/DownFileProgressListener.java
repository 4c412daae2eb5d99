package org.dalrifen.lib_downfile.i;

import java.io.File;

import org.dalrifen.lib_downfile.bean.DownFileBean;
import org.dalrifen.lib_downfile.down.DownFileTask;

/**
 * Only onProgress must be implemented; every other callback defaults to doing nothing.
 * DownFileManager overrides them all and forwards each one to its DownListener.
 */
public abstract class DownFileProgressListener {


    /**
     * 下载完成结果回调
     * @param downFileTask
     * @param downFileBean
     */
    public void onComplete(DownFileTask downFileTask , DownFileBean downFileBean){}


    /**
     * 下载失败回调
     * @param downFileTask
     * @param message
     */
    public void onFail(DownFileTask downFileTask,String message){}

    /**
     * 准备下载回调
     * @param downFileTask
     * @param start
     * @param fileSize
     */
    public void onPending(DownFileTask downFileTask , long start , long fileSize){}


    /**
     * 当前下载进度
     * @param downFileBean
     * @param currentProgress
     * @param fileLength
     */
    public abstract void onProgress(DownFileBean downFileBean,long currentProgress , long fileLength);


    /**
     * 文件已下载
     * @param file
     */
    public void onHaveDownloaded(File file){}


    /**
     * 取消下载
     * @param downFileTask
     */
    public void cancel(DownFileTask downFileTask){}

}
