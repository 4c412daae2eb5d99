package org.dalrifen.lib_storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.dalrifen.lib_log.LogUtils;

/**
 * 视频保存到相册类
 */
public class SaveVideoUtil {

    private Context context;

    public SaveVideoUtil(Context context) {
        this.context = context;
    }

    /**
     * 保存视频到系统相册（Movies 目录）
     */
    public void androidSaveVideo(File videoFile) {
        if (context == null || videoFile == null || !videoFile.exists()) {
            LogUtils.LOG_V("[SaveVideoUtil]-> 视频文件不存在");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
        if (SDCardUtil.isAfter29()) {
            // Android 10以上：放到 Movies 下，写完之前对其他应用隐藏
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        } else {
            // Android 10以下：直接指定公共 Movies 目录下的文件路径
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            values.put(MediaStore.MediaColumns.DATA, new File(dir, videoFile.getName()).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            LogUtils.LOG_V("[SaveVideoUtil]-> 保存相册失败 uri is null");
            return;
        }
        try {
            InputStream is = new FileInputStream(videoFile);
            OutputStream os = resolver.openOutputStream(uri);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            if (SDCardUtil.isAfter29()) {
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            LogUtils.LOG_V("[SaveVideoUtil]-> 保存相册成功 uri=" + uri);
        } catch (Exception e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            LogUtils.LOG_V("[SaveVideoUtil]-> 保存相册失败 = " + e.getMessage());
        }
    }
}
