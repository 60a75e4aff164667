package com.ralberen.keyboard.core;

import android.util.Log;

/**
 * <Pre>
 * 应用日志: the app's own messages in the system log under one tag.
 * </Pre>
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    /** Records a named value (such as a backup file's hash) in the log. */
    public static void saveValue(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
