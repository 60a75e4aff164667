package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 使用统计: counts what the user does and hands the counts to {@link EventTracker}.
 * </Pre>
 * Characters typed add up until {@link #flush()}, which records their sum as one event.
 */
public class AppStatLogger {
    /** Event id of a flushed character count (the field is the count). */
    public static final String ID_CHAR_COUNT = "char_count";
    /** Event id of a shown assist panel. */
    public static final String ID_ASSIST_SHOW = "assist_show";
    /** Event id of an app-start report (the field is the report type). */
    public static final String ID_APP_START = "app_start";

    private static final AppStatLogger instance = new AppStatLogger();

    private long charCount;

    public static AppStatLogger getInstance() {
        return instance;
    }

    public synchronized void recordCharCount(int count) {
        charCount += count;
    }

    /** Records the characters counted since the last flush, if any, and starts again from 0. */
    public void flush() {
        long count;
        synchronized (this) {
            count = charCount;
            charCount = 0;
        }
        if (count > 0) {
            EventTracker.getInstance().track(ID_CHAR_COUNT, count);
        }
    }

    public void logShow() {
        EventTracker.getInstance().track(ID_ASSIST_SHOW);
    }

    public void report(int type) {
        EventTracker.getInstance().track(ID_APP_START, type);
    }
}
