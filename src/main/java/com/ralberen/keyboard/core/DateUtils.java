package com.ralberen.keyboard.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <Pre>
 * 日期工具
 * </Pre>
 */
public class DateUtils {

    /** The time (milliseconds since 1970) in the given pattern, in the local time zone. */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A time given as text: digits are seconds since 1970 (milliseconds when longer than 10
     * digits) and come out in the pattern; any other text is taken as already written out.
     */
    public static String format(String time, String pattern) {
        if (time == null || !time.matches("\\d{1,19}")) {
            return time == null ? "" : time;
        }
        long value = Long.parseLong(time);
        return format(time.length() > 10 ? value : value * 1000, pattern);
    }

    /** A play position in whole seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** Now as "yyyy-MM-dd_HH-mm-ss", fit for a file name. */
    public static String getDateTimeString() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss");
    }

    /** Whether the time (milliseconds since 1970) falls on today's local date. */
    public static boolean isToday(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** Today at hour:minute:second, local time, in milliseconds since 1970. */
    public static long toMillis(int hour, int minute, int second) throws ParseException {
        String today = format(System.currentTimeMillis(), "yyyy-MM-dd");
        String time = String.format(Locale.US, "%s %02d:%02d:%02d", today, hour, minute, second);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
    }
}
