package com.ralberen.keyboard.util;

import android.util.SparseIntArray;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * The user experience plan's counts of the keyboard's input actions. The keyboard names the kind of
 * its latest action ({@link #setLogLevel}: 0 Chinese, 1 Chinese composing, 10-12 English, 14/15
 * panels, 101-103 special inputs) and records events ({@link #record}); each kind is counted only
 * while the user is in the plan.
 */
public class UserExpCollector {

    private static final String KEY_AGREED = "Main_has_agree_user_experience";

    private static boolean agreed;
    private static int logLevel;
    private static final SparseIntArray counts = new SparseIntArray();

    /** Reads the plan consent (the keyboard's onCreate). */
    public static void init() {
        agreed = CacheHelper.getBoolean(ContextUtils.getContext(), KEY_AGREED, false);
        synchronized (counts) {
            counts.clear();
        }
        logLevel = 0;
    }

    /** The kind of the latest input action; a change of kind is counted. */
    public static void setLogLevel(int level) {
        if (level != logLevel) {
            logLevel = level;
            record(level);
        }
    }

    public static void record(int code) {
        if (!agreed) {
            return;
        }
        synchronized (counts) {
            counts.put(code, counts.get(code) + 1);
        }
    }
}
