/*
 * Saves a Bitmap as a PNG to the shared image collection and reports the result through a
 * CallBack. The public entry posts the work to the main looper. There it uses the MediaStore
 * pending-item flow when the device runs Android 10 or later and the app targets that level too;
 * otherwise it writes a file under the StorageFileManager root and registers it through the DATA
 * column. Success hands back a SaveImageBean carrying the content Uri and a path or name, and
 * failure calls error with code -1.
 */
package org.dalrifen.lib_storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dalrifen.lib_log.LogUtils;

/**
 * 图片保存到相册类
 */
public class SavePictureUtil {

    private Context context;

    public SavePictureUtil(Context context) {
        this.context = context;
    }

    /**
     * 保存bitmap到相册
     */
    public void androidSaveBitmap(final Bitmap bitmap, final CallBack<SaveImageBean> callBack) {
        if (context != null) {
            // Nothing is saved and no callback fires when context is null; otherwise both save
            // paths run on the main thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Both the device level and the app's targetSdkVersion must be at least Q,
                    // because an app targeting a lower level keeps the older storage behaviour
                    // even on newer devices.
                    if (SDCardUtil.isAfter29() && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                        // 10以上保存
                        saveImageToGalleryQ(context, bitmap, callBack);
                    } else {
                        // 10以下保存
                        android10BelowSaveBitmap(bitmap, callBack);
                    }
                }
            });
        }

    }

    /**
     * Android 10以下保存bitmap到相册
     */
    private void android10BelowSaveBitmap(final Bitmap bitmap, final CallBack<SaveImageBean> callBack) {
        try {
            // Depends on StorageFileManager having been initialized; otherwise rootPath throws
            // NullPointerException, which neither catch block below handles.
            File dir = new File(StorageFileManager.newInstance().rootPath() + File.separator + "image");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The current millisecond time gives a distinct file name for saves made at different
            // moments.
            File file = new File(dir.getPath() + File.separator + System.currentTimeMillis() + ".png");
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file.getPath());
            //通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            //保存图片后发送广播通知更新数据库
            ContentValues contentValues = new ContentValues();
            // The absolute path in the DATA column tells MediaStore where the file already sits,
            // and the insert returns the Uri of the new row.
            contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // The scan broadcast asks the media scanner to index the new image so gallery apps can
            // list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (callBack != null) {
                SaveImageBean saveImageBean = new SaveImageBean();
                saveImageBean.uri = uri;
                saveImageBean.FilePath = file.getAbsolutePath();
                callBack.success(saveImageBean);
            }
            LogUtils.LOG_V("[SaveBitmapsUtil]-> is 保存相册成功 29以下 imgPath=" + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.error(-1, "android10BelowSaveBitmap = " + e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.error(-1, "android10BelowSaveBitmap = " + e.getMessage());
            }
        }
    }


    /**
     * 保存图片到相册
     */
    private static void saveImageToGalleryQ(final Context context, final Bitmap bitmap, final CallBack<SaveImageBean> callBack) {
        final long currentTime = System.currentTimeMillis();
        // A bare file name such as share_1700000000000.png, used as DISPLAY_NAME.
        final String fileName = "share_" + currentTime + ".png";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // MediaStore date columns use seconds, so milliseconds are divided by 1000; for example,
        // 5000 ms becomes 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000L);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000L);
        // Sets expiry one day ahead in seconds, which lets the system clean up the pending item if
        // it is never completed.
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000L);
        // A pending item is hidden from other apps while its bytes are written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream os = resolver.openOutputStream(uri);
            // compress returns false when encoding fails, and then error is reported before the
            // item is published.
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            if (!result) {
                if (callBack != null) {
                    callBack.error(-1, "保存失败！");
                }
                return;
            }
            // Publishing clears the pending flag and the expiry together so the finished image
            // stays visible and is not removed later.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            resolver.update(uri, values, null, null);

            // Success is posted back to the main looper, while the error callbacks below run
            // directly on the calling thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        SaveImageBean saveImageBean = new SaveImageBean();
                        saveImageBean.uri = uri;
                        // FilePath receives only the display name here, not a full filesystem
                        // path.
                        saveImageBean.FilePath = fileName;
                        callBack.success(saveImageBean);
                    }
                }
            });

        } catch (Exception e) {
            // The delete overload that takes a Bundle exists only from API 30 (R), so the
            // half-written row is removed only on those devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resolver.delete(uri, null);
            }
            if (callBack != null) {
                callBack.error(-1, e.getMessage());
            }
        }
    }


    /**
     * Android 10以上保存bitmap到相册
     * */
    private void android10SaveImage(final Bitmap bitmap, final CallBack<SaveImageBean> callBack) {
        LogUtils.LOG_V("[SaveBitmapsUtil]-> android10SaveImage is 保存相册成功 29以上 ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri saveUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                try {
                    OutputStream outputStream = context.getContentResolver().openOutputStream(saveUri);
                    boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    if (success) {
                        Intent intent = new Intent();
                        intent.setData(saveUri);
                        context.sendBroadcast(intent);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    }

                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String imgPath = PathConvertUriUtil.PathConvertUri(context, saveUri);
                            if (callBack != null) {
                                SaveImageBean saveImageBean = new SaveImageBean();
                                saveImageBean.uri = saveUri;
                                saveImageBean.FilePath = imgPath;
                                callBack.success(saveImageBean);
                            }
                            LogUtils.LOG_V("[SaveBitmapsUtil]-> is 保存相册成功 29以上 imgPath=" + imgPath);
                        }
                    });

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.error(-1, "android10SaveImage = " + e.getMessage());
                    }
                }
            }
        }).start();
    }

}
