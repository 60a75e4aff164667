package com.ralberen.keyboard.util;

/**
 * What the launcher knows about the visit to the home screen: whether it is running and tracked,
 * the home key last used, whether the user entered it and when, and whether the visit was
 * reported.
 */
public class HomeStateTracker {

    private static String lastHomeKey;
    private static boolean running;
    private static boolean tracking;
    private static boolean entered;
    private static boolean reported;
    private static long enterTime;

    public static void setLastHomeKey(String key) {
        lastHomeKey = key;
        entered = key != null && !key.isEmpty();
    }

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static void setTracking(boolean isTracking) {
        tracking = isTracking;
    }

    /** Whether the user went on to the home screen. */
    public static boolean isEntered() {
        return entered;
    }

    public static void setEnterTime(long time) {
        enterTime = time;
    }

    public static void setReported(boolean isReported) {
        reported = isReported;
    }
}
