/*
 * Holds one download's record: file name, local save path, source URL, full size and saved
 * progress. These are public fields that the DAO copies to and from same-named table columns.
 */
package org.dalrifen.lib_downfile.bean;

public class DownFileBean {
    //文件名字
    public String fileName;
    //文件保存地址
    public String filePath;
    //下载链接
    public String fileUrl;
    //文件总大小
    public long fileTotalLength;
    //当前下载进度
    public long currentProgress;

    @Override
    public String toString() {
        return "DownFileBean{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileTotalLength=" + fileTotalLength +
                ", currentProgress=" + currentProgress +
                '}';
    }
}
