/*
 * Starts one HandlerThread on the first getWorkLooper call and hands its Looper to every caller;
 * synchronization keeps concurrent first calls from starting two threads.
 */
package com.cyralin.llibrary.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 一条后台工作线程（HandlerThread），首次取用时启动。
 */
public class ThreadUtils {

    private static HandlerThread sWorkThread;

    public static synchronized Looper getWorkLooper() {
        if (sWorkThread == null) {
            sWorkThread = new HandlerThread("llibrary-work");
            sWorkThread.start();
        }
        return sWorkThread.getLooper();
    }
}
