package org.dalrifen.lib_storage;

import android.net.Uri;

/**
 * 保存到相册后的图片信息
 */
public class SaveImageBean {

    public Uri uri;
    public String FilePath;
}
