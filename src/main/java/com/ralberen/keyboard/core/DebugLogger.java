package com.ralberen.keyboard.core;

import android.os.SystemClock;
import android.util.Log;

/**
 * <Pre>
 * 耗时日志: logs the steps of a timed piece of work with the time since it began.
 * </Pre>
 * A message that begins the work starts the clock; each message is logged with the milliseconds
 * since then; a message that ends the work stops the clock.
 */
public class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static long startTime = -1;

    public static void log(String message, boolean begin, boolean end) {
        long now = SystemClock.uptimeMillis();
        if (begin || startTime < 0) {
            startTime = now;
        }
        Log.d(TAG, message + " (" + (now - startTime) + " ms)");
        if (end) {
            startTime = -1;
        }
    }
}
