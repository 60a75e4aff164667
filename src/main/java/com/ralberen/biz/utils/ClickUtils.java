package com.ralberen.biz.utils;

import android.os.SystemClock;

/** Guards against double taps: a click within 500 ms of the last accepted one is a fast click. */
public class ClickUtils {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    /** True for a fast click; otherwise the click is accepted and false is returned. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
