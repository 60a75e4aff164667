/*
 * Keeps one static set of lifecycle callbacks and at most one application that they are registered
 * on. Each activity resume or pause is passed to every added listener, in the order they were
 * added. The other lifecycle events are ignored.
 */
package com.ralberen.biz.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the application's activity resumes and pauses on to the listeners added here (page
 * tracking). Registered on the application once at start ({@link #register(Application)}).
 */
public class ActivityLifecycleHelper {

    public interface ActivityListener {
        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);
    }

    /**
     * A copy-on-write list lets listeners be added or removed, even from inside a callback, while
     * a dispatch loop walks its own snapshot.
     */
    private static final CopyOnWriteArrayList<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first register call.
     */
    private static Application registered;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static synchronized void register(Application application) {
        // Repeating the call with the same application does nothing, so the callbacks are never
        // registered twice there, which would deliver every event twice.
        if (registered == application) {
            return;
        }
        // A different application takes over: the callbacks leave the old one first.
        if (registered != null) {
            registered.unregisterActivityLifecycleCallbacks(callbacks);
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void addListener(ActivityListener listener) {
        // Adding the same listener again keeps a single entry.
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }
}
