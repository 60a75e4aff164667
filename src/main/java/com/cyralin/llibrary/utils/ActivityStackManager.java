/*
 * Lifecycle callbacks feed two pieces of state: a list of weak references in creation order, added
 * to on create and pruned on destroy, and a weak reference to the resumed activity, set on resume
 * and cleared on pause or destroy. Readers walk the list from its end to find the newest live
 * activity, and every access that touches the state is synchronized on the singleton.
 */
package com.cyralin.llibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程内 Activity 栈：按创建顺序记下活着的 Activity，以及当前在前台（resumed）的那个。
 * Registered on the application by {@link ContextUtils#init}.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /**
     * Entries whose activity was already collected read as null; readers skip them, and the next
     * destroy removes them.
     */
    private final List<WeakReference<Activity>> stack = new ArrayList<>();
    private WeakReference<Activity> running;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * 栈中是否有这个类名（getCanonicalName 或 getName）的 Activity。
     */
    public synchronized boolean hasActivity(String className) {
        if (className == null) {
            return false;
        }
        for (WeakReference<Activity> ref : stack) {
            Activity activity = ref.get();
            // Both names are compared because getCanonicalName is null for anonymous and local
            // classes, and a nested class reads Outer.Inner in one form but Outer$Inner in the
            // other.
            if (activity != null && (className.equals(activity.getClass().getCanonicalName())
                    || className.equals(activity.getClass().getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 栈顶（最后创建、尚未销毁）的 Activity，没有时为 null。
     */
    public synchronized Activity getTopActivity() {
        // Walking from the end makes the newest live activity win: with A created and then B, B is
        // returned until B is destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 当前在前台的 Activity；没有处于 resumed 的时为栈顶。
     */
    public synchronized Activity getCurrentRunningActivity() {
        Activity activity = running == null ? null : running.get();
        return activity != null ? activity : getTopActivity();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        running = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one recorded, so a late pause of another
        // activity cannot wipe out a newer resumed one.
        if (running != null && running.get() == activity) {
            running = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Walking backwards keeps index i valid after a removal; the same pass also drops
        // references whose activity was already collected.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a == null || a == activity) {
                stack.remove(i);
            }
        }
        if (running != null && running.get() == activity) {
            running = null;
        }
    }
}
