package org.dalrifen.lib_downfile.i;

import org.dalrifen.lib_downfile.bean.DownFileBean;

/**
 * 下载进度回调
 */
public interface DownListener {


    /**
     * 当前下载进度
     * @param progress
     */
    void onProgress(long progress);


    /**
     * 准备下载状态
     * @param status
     * @param progress
     * @param fileSize
     */
    void onPrepare(String status, long progress,long fileSize);


    /**
     * 完成回调
     * @param downFileBean
     */
    void onComplete(DownFileBean downFileBean);

    /**
     * 下载失败的回调
     */
    void onFail(String message);
}
