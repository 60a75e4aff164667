package com.ralberen.keyboard.util;

import android.util.Log;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;

/**
 * The debug trace of what the keyboard puts into the editor: each text with how it came (typed,
 * refreshed, a candidate, a direct commit, a symbol), the input language and the keyboard type.
 * It is written only while the user turned the input trace on ({@code user_trace_record}).
 */
public class InputRecorder {

    private static final String TAG = "InputRecorder";

    public static void recordInput(LatinIMEShadowImpl logger, CharSequence text, boolean committed,
                                   boolean refreshed, boolean candidate, boolean direct, boolean symbol,
                                   String language, int inputType, int subType) {
        if (logger == null || text == null || !CacheUtils.getBoolean(ContextUtils.getContext(), "user_trace_record", false)) {
            return;
        }
        StringBuilder kind = new StringBuilder();
        if (committed) kind.append("committed ");
        if (refreshed) kind.append("refreshed ");
        if (candidate) kind.append("candidate ");
        if (direct) kind.append("direct ");
        if (symbol) kind.append("symbol ");
        Log.d(TAG, kind + "[" + language + " " + inputType + "/" + subType + "] " + text);
    }

    public static void record(LatinIMEShadowImpl logger, CharSequence text, boolean committed,
                              boolean refreshed, boolean candidate, boolean direct, boolean symbol,
                              String language, int inputType, int subType) {
        recordInput(logger, text, committed, refreshed, candidate, direct, symbol, language, inputType, subType);
    }
}
