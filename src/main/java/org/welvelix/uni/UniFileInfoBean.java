package org.welvelix.uni;

/**
 * uni文件信息实体类
 */
public class UniFileInfoBean {
    public String UniWgtFilePath;   // wgt文件路径
    public String UniZipFilePath;   // zip文件路径
    public String UniFileUrl;       // 下载链接
    public String UniFileName;      // wgt文件名称
    public int UniVersionId;        // 版本ID
    public String UniVersionCode;   // 版本号
    public String AppVersionCode;   // 包版本号
}
