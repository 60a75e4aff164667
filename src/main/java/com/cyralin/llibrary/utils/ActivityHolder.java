/*
 * Keeps a weak reference to one activity, so holding it never keeps a destroyed activity in
 * memory; attach replaces any earlier one and detach drops it.
 */
package com.cyralin.llibrary.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 持有启动页 Activity（弱引用），启动页 attach、销毁时 detach。
 */
public class ActivityHolder {

    private static final ActivityHolder INSTANCE = new ActivityHolder();

    private WeakReference<Activity> activity;

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void detach() {
        activity = null;
    }
}
