package org.welvelix.observer;

/**
 * Download stages: preparing, downloading, then either complete or failed.
 */
public enum DownApkEnum {
    //准备
    Prepare,
    //下载中
    Downing,
    //下载完成
    Complete,
    //下载失败
    Fail
}
