package com.ralberen.keyboard.core;

import rx.Scheduler;

/**
 * Holds the hook that may replace the Android schedulers (tests register one; by default there
 * is none and the main looper's scheduler is used).
 */
public final class SchedulerPlugins {

    private static final SchedulerPlugins INSTANCE = new SchedulerPlugins();

    private final SchedulersHook schedulersHook = new SchedulersHook();

    public static SchedulerPlugins getInstance() {
        return INSTANCE;
    }

    SchedulerPlugins() {
    }

    public SchedulersHook getSchedulersHook() {
        return schedulersHook;
    }

    /** The default hook replaces nothing. */
    public static class SchedulersHook {

        /** The scheduler to use for the main thread, or null for the main looper's own. */
        public Scheduler getMainThreadScheduler() {
            return null;
        }
    }
}
