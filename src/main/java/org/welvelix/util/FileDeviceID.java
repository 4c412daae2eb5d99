/*
 * Gives the app a random UUID that survives restarts by keeping it in Config.txt inside an
 * Android/wisdom_config directory. DeviceID checks whether the file exists, then either generates
 * and writes a new UUID or reads the stored text back. The directory is on external storage when
 * that is mounted and in the app cache directory otherwise, and it is created on demand each time
 * its path is resolved. I/O errors are printed and give an empty string.
 */
package org.welvelix.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileDeviceID {

    private static final String config = "Config.txt";


    public static String DeviceID(Context context) {
        String uuid;
        if (!isHasDeviceID(context)) {
            uuid = createDeviceID(context);
        } else {
            uuid = getDeviceID(context);
        }

        Log.v("[FileDeviceID]", "[FileDeviceID]->" + uuid);
        return uuid;

    }

    private static String createDeviceID(Context context) {
        String uuidPath = getDeviceIDPath(context);
        File file = new File(uuidPath, config);
        String uuid = "";
        try {
            if (!file.exists()) file.createNewFile();

            uuid = UUID.randomUUID().toString();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes here and new String in getDeviceID both use the default charset; UUID
                // text is ASCII, so it reads back unchanged.
                fos.write(uuid.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return uuid;
    }

    private static boolean isHasDeviceID(Context context) {
        String dirPath = getDeviceIDPath(context);
        String uuidPath = dirPath + "/" + config;
        File file = new File(uuidPath);
        return file.exists();
    }

    private static String getDeviceID(Context context) {
        String dirPath = getDeviceIDPath(context);
        // File collapses the repeated separator, so this names the same file that isHasDeviceID
        // checks.
        String uuidPath = dirPath + File.separator + "/" + config;
        File file = new File(uuidPath);
        if (file.exists()) {

            String uuid = "";
            try (FileInputStream fis = new FileInputStream(file)) {
                // The buffer is sized from available() and filled by one read of the short UUID
                // text.
                byte[] bytes = new byte[fis.available()];
                fis.read(bytes);
                uuid = new String(bytes);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return uuid;
        }
        return "";
    }

    /**
     * Removing the file makes the next DeviceID call generate and store a new UUID.
     */
    private static void delete(Context context) {
        try {
            String dirPath = getDeviceIDPath(context);
            final String path = dirPath + File.separator + "/" + config;
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getDeviceIDPath(Context context) {

        String path = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取外部存储的路径

            path = Environment.getExternalStorageDirectory().getPath();
            // If the storage directory path comes back empty, the app's external cache directory
            // is used instead.
            if (TextUtils.isEmpty(path)) {
                LogUtils.LOG_V("[DeviceIDPath]-> SD card path == null !");
                path = context.getExternalCacheDir().getPath();

            }
        } else {
            //获取机身内存路径
            path = context.getCacheDir().getPath();

        }

        File file = new File(path + "/" + "Android/wisdom_config");
        if (!file.exists()) {
            // The mkdirs result is only logged; if the directory is still missing, createNewFile
            // throws and createDeviceID returns an empty string.
            boolean created = file.mkdirs();
            LogUtils.LOG_V("[DeviceIDPath]-> create == " + created);
        }

        LogUtils.LOG_V("[DeviceIDPath]-> SD card path == " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }


}
