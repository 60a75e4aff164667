package com.ralberen.keyboard.util;

import android.os.Handler;
import android.os.Looper;

/** The one Handler on the main thread that the app posts its UI work to. */
public class MainHandler {

    private static volatile Handler handler;

    public static Handler get() {
        if (handler == null) {
            synchronized (MainHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    public static Handler getHandler() {
        return get();
    }

    public static Handler getInstance() {
        return get();
    }

    public static boolean post(Runnable runnable) {
        return get().post(runnable);
    }
}
