package com.cyralin.llibrary.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Context holder: the application context and main handler as {@link ContextUtils}; its instance
 * also gives the context of the activity in front.
 */
public class ContextHolder extends ContextUtils {

    private static final ContextHolder INSTANCE = new ContextHolder();

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The activity in front when there is one still alive, else the application context.
     */
    public Context getCurrentContext() {
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        if (top != null && !isActivityFinishing(top)) {
            return top;
        }
        return getContext();
    }
}
