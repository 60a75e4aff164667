package com.ralberen.keyboard.core;

import android.content.Context;
import android.util.Log;

/**
 * <Pre>
 * 启动服务: what the app sets up once its first screen opens in the main process.
 * </Pre>
 * An uncaught exception goes to {@link CrashHandler} (which reports it and ends the process), and
 * toasts go through {@link ToastServiceHook}. Each runs once per process.
 */
public class ServiceStarter {
    private static final String TAG = "ServiceStarter";
    private static final ServiceStarter instance = new ServiceStarter();
    private boolean started;

    public static ServiceStarter getInstance() {
        return instance;
    }

    public synchronized void startServices(Context context) {
        if (started) {
            return;
        }
        started = true;
        final ExceptionHandler crashHandler = new CrashHandler();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (!crashHandler.handleException(throwable) && previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        try {
            new ToastServiceHook().installToastHook();
        } catch (Exception e) {
            // The system's Toast has no such service field on this version: toasts stay as they are.
            Log.w(TAG, "toast hook not installed", e);
        }
    }
}
