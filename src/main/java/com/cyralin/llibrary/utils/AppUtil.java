package com.cyralin.llibrary.utils;

/**
 * App context helper — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class AppUtil extends ContextUtils {

    /** Set from the application's debuggable flag at start ({@link ContextUtils#init}). */
    public static boolean isDebug;

    public static android.os.Handler mainHandler() {
        return getMainHandler();
    }
}
