package com.cyralin.llibrary.utils;

/**
 * Library application holder — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class LApplication extends ContextUtils {
}
