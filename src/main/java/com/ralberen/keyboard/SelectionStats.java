package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyralin.llibrary.utils.ContextUtils;

/**
 * How often the user takes the first candidate: every pick is counted, and the picks of the
 * first candidate apart (kept in the app's preferences).
 */
public class SelectionStats {

    private static final String PREFS = "selection_stats";
    private static final String KEY_PICKS = "picks";
    private static final String KEY_FIRST_PICKS = "first_picks";

    /** {@code picked} was committed while {@code first} was the first candidate. */
    public static void recordSelection(CharSequence first, CharSequence picked) {
        Context context = ContextUtils.getContext();
        if (context == null || picked == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_PICKS, prefs.getInt(KEY_PICKS, 0) + 1);
        if (first != null && first.toString().equals(picked.toString())) {
            editor.putInt(KEY_FIRST_PICKS, prefs.getInt(KEY_FIRST_PICKS, 0) + 1);
        }
        editor.apply();
    }
}
