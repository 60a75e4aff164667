package com.ralberen.keyboard.core;

import android.text.TextUtils;

/**
 * The mark a candidate may carry (drawn as the theme's mark icon on the candidate bar): a marked
 * candidate is its mark, {@link #MARK_SEPARATOR}, then the word.
 */
public class CandidateMarker {

    /** The private-use character the candidate bar uses as its separator mark. */
    public static final String MARK_SEPARATOR = "\ue00c";

    public static boolean hasMark(String candidate) {
        return candidate != null && candidate.indexOf(MARK_SEPARATOR) > 0;
    }

    /** {mark, word}; a candidate without a mark gives {"", candidate}. */
    public static String[] parse(String candidate) {
        int at = candidate.indexOf(MARK_SEPARATOR);
        if (at < 0) {
            return new String[]{"", candidate};
        }
        return new String[]{candidate.substring(0, at), candidate.substring(at + MARK_SEPARATOR.length())};
    }

    public static boolean isMarkValid(String mark) {
        return !TextUtils.isEmpty(mark);
    }
}
