package com.ralberen.keyboard.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as they appear in file names. */
public class TimeFormat {

    /** The time as "yyyyMMdd_HHmmss" (local time). */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }
}
