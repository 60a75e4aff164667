package com.cyralin.llibrary.utils;

import android.app.Activity;

/**
 * Static access to the top of the process's activity stack ({@link ActivityStackManager}).
 */
public class ActivityStackUtils {

    public static Activity getTopActivity() {
        return ActivityStackManager.getInstance().getTopActivity();
    }
}
