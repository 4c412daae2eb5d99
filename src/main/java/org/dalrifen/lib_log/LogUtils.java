/*
 * Logging and toast helpers with a lazily built singleton.
 */
package org.dalrifen.lib_log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log日志工具类
 */

public class LogUtils {


    /**
     * The flag gates only the instance methods log_v, log_d and log_i; the static LOG_V and TOAST
     * always log or show.
     */
    public static boolean isDebug = true;
    private static String TAG = "app_log";


    private LogUtils() {
    }

    public static LogUtils newInstance() {
        // The nested holder interface creates the instance on first access, because its field is
        // initialized when the interface is first used.
        return LogClass.instance;
    }

    /**
     * Writes the static flag, so the setting applies to every caller.
     */
    public void init(boolean debug) {
        LogUtils.isDebug = debug;
    }

    public static void LOG_V(String content) {
        Log.v(TAG, content);
    }

    public static void TOAST(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public void log_v(String value) {
        if (isDebug) Log.v(TAG, value);
    }


    public void log_v(String tag, String value) {
        if (isDebug) Log.v(tag, value);
    }


    public void log_d(String content) {
        if (isDebug) Log.d(TAG, content);
    }


    public void log_i(String content) {
        if (isDebug) Log.i(TAG, content);
    }


    private interface LogClass {
        LogUtils instance = new LogUtils();
    }
}
