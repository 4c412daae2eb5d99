/*
 * Provides logging and toast helpers under the tag app_log. The static LOG_V always writes. The
 * instance methods from newInstance write only when the shared isDebug flag is true, and init sets
 * that flag for every caller.
 */
package org.welvelix.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.welvelix.base.MyApplication;

public class LogUtils {


    private static String TAG = "app_log";
    public static boolean isDebug = true;

    private LogUtils() {
    }

    public static LogUtils newInstance() {
        return LogClass.instance;
    }

    /**
     * This holder interface's field, and so the single instance, is created when newInstance first
     * touches LogClass.
     */
    private interface LogClass {
        LogUtils instance = new LogUtils();
    }

    public void init(boolean debug) {
        isDebug = debug;
    }

    public static void LOG_V(String msg) {
        Log.v(TAG, msg);
    }

    public static void TOAST(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the application context from MyApplication, so no Activity is needed.
     */
    public static void TOAST(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    public void log_v(String msg) {
        if (isDebug) Log.v(TAG, msg);

    }

    public void log_v(String TAG, String msg) {
        if (isDebug) Log.v(TAG, msg);

    }

    public void log_d(String msg) {
        if (isDebug) Log.d(TAG, msg);

    }

    public void log_i(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }


}
