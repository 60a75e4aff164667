/*
 * Sends debug log lines through android.util.Log only while AppUtil.isDebug is set.
 */
package com.cyralin.llibrary.utils;

import android.util.Log;

/**
 * 调试日志，只在可调试的包里输出（{@link AppUtil#isDebug}）。
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (AppUtil.isDebug) {
            Log.d(tag, msg);
        }
    }
}
