package org.welvelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.welvelix.receiver.TopActivityManager;
import org.welvelix.uni.UniManager;

public class Util {

    /**
     * 复制assets中的wgt到Cache目录
     */
    public static File getAssetsCacheFile(Context context, String fileName) {
        // Copies on every call and overwrites any earlier copy. Only IOException is caught, and
        // the File is returned either way.
        File cacheFile = new File(context.getCacheDir(), fileName);
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteCount);
                }
            } finally {
                // The input stream is closed even if writing throws. The output stream is closed
                // by try-with-resources.
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheFile;
    }

    /**
     * The activity the context belongs to. A context without one, such as the application
     * context, gets the top resumed activity, else the one UniManager last opened with; null when
     * none is an AppCompatActivity.
     */
    public static AppCompatActivity getAppCompatActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity top = TopActivityManager.getInstance().getTopActivity();
        if (top instanceof AppCompatActivity) {
            return (AppCompatActivity) top;
        }
        if (UniManager.getInstance().activity instanceof AppCompatActivity) {
            return (AppCompatActivity) UniManager.getInstance().activity;
        }
        return null;
    }

    // 平板：最小宽度不小于600dp
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isLargeScreen(context);
    }

    public static boolean isHuaweiDevice(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
