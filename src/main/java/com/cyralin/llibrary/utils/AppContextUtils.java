package com.cyralin.llibrary.utils;

/**
 * App context holder — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class AppContextUtils extends ContextUtils {
}
