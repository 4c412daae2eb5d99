/*
 * Static read and write helpers over one SharedPreferences file, named by DATA and opened through
 * the application context on every call. Each save uses commit, which writes to disk on the
 * calling thread; the result is not checked.
 */
package org.welvelix.util;

import android.app.Activity;
import android.content.SharedPreferences;

import org.welvelix.base.MyApplication;

/**
 * Description : sp操作
 */
public class SharedPreferencesUtil {

    /**
     * Not final, so reassigning it sends every later read and write to a different preferences
     * file.
     */
    public static String DATA = "data";
    /**
     * Keys available to callers of these helpers.
     */
    public static final String is_first_login = "isFirst";
    public static final String SAVE_ACCOUNT_NUMBER = "save_account_number";
    public static final String TODAY = "today";

    public static void saveString(String key, String value) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, unlike apply.
        editor.commit();
    }

    public static String readString(String key) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        String defValue = null;
        // A missing key returns null.
        return sp.getString(key, defValue);
    }
    public static Long readLong(String key) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        Long defValue = 0L;
        // A missing key returns 0, boxed to Long; if the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return sp.getLong(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean readBoolean(String key) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        Boolean defValue = false;
        // A missing key reads as false.
        return sp.getBoolean(key, defValue);
    }

    /**
     * 保存int
     */
    public static void saveInt(String key, int value) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void saveLong(String key, long value) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * The caller supplies the value returned when the key is missing.
     */
    public static int readInt(String key, int defValue) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DATA,
                Activity.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }
}
