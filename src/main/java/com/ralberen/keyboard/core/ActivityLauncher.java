package com.ralberen.keyboard.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <Pre>
 * 页面跳转
 * </Pre>
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    /** Copies the extras that came with from (say, the launcher's intent) onto to. */
    public static void forwardExtras(Intent from, Intent to) {
        if (from != null && from.getExtras() != null) {
            to.putExtras(from.getExtras());
        }
    }

    /**
     * Starts the activity of intent from context; outside an activity (the keyboard service) it
     * starts in a task of its own. A start that fails is logged.
     */
    public static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }
}
