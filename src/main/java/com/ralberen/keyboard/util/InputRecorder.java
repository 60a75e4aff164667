package com.ralberen.keyboard.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;

/**
 * The debug trace of what the keyboard puts into the editor: each text with how it came (typed,
 * refreshed, a candidate, a direct commit, a symbol), the input language and the keyboard type.
 * It is written only while the user turned the input trace on ({@code user_trace_record}), as is
 * how far the nine-key layout's vertical candidate column was scrolled when a row was picked.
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

    /** The vertical column's first shown row when row {@code index} was picked, before it scrolls back. */
    public static void saveScrollPosition(RecyclerView.LayoutManager layoutManager, int index, String language) {
        if (!CacheUtils.getBoolean(ContextUtils.getContext(), "user_trace_record", false)) {
            return;
        }
        int first = layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
        Log.d(TAG, "column [" + language + "] first shown " + first + ", picked " + index);
    }
}
