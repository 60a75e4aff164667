package com.cyralin.llibrary.utils;

/**
 * App environment — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class AppEnv extends ContextUtils {

    /** Set from the application's debuggable flag at start ({@link ContextUtils#init}). */
    public static boolean isDebug;
}
