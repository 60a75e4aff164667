/*
 * Supplies an RxJava Scheduler for the main looper, which is created lazily and then shared, and
 * builds a new HandlerScheduler for any other looper on demand. The main-thread scheduler comes
 * from the SchedulerPlugins hook when the hook returns one; otherwise it is a HandlerScheduler on
 * the main looper. reset() drops the cached instance, so the next getMainThread() call reads the
 * hook again.
 */
package com.ralberen.keyboard.core;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.TestOnly;

import rx.Scheduler;

/**
 * Provides the Android main thread {@link Scheduler} and schedulers for other loopers.
 */
public final class AndroidSchedulerHolder {

    private static final AtomicReference<AndroidSchedulerHolder> INSTANCE_REF = new AtomicReference<>();

    private final Scheduler scheduler;


    private static AndroidSchedulerHolder getOrCreate() {
        // Lock-free lazy init. If two threads race, both may construct an instance, but only the
        // compareAndSet winner is stored. The loser loops and returns the stored instance.
        while (true) {
            AndroidSchedulerHolder current = INSTANCE_REF.get();
            if (current != null) {
                return current;
            }
            AndroidSchedulerHolder next = new AndroidSchedulerHolder();
            if (INSTANCE_REF.compareAndSet(null, next)) {
                return next;
            }
        }
    }

    private AndroidSchedulerHolder() {
        Scheduler hookScheduler = SchedulerPlugins.getInstance().getSchedulersHook().getMainThreadScheduler();
        if (hookScheduler != null) {
            scheduler = hookScheduler;
        } else {
            scheduler = new HandlerScheduler(Looper.getMainLooper());
        }
    }


    public static Scheduler getMainThread() {
        return getOrCreate().scheduler;
    }

    public static Scheduler createForLooper(Looper looper) {
        // Unlike getMainThread, every call builds a fresh scheduler and nothing is cached.
        if (looper == null) throw new NullPointerException("looper == null");

        return new HandlerScheduler(looper);
    }

    @TestOnly
    public static void reset() {
        INSTANCE_REF.set(null);
    }




}
