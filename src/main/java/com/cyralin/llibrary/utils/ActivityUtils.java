package com.cyralin.llibrary.utils;

/**
 * Activity state and context helper — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class ActivityUtils extends ContextUtils {
}
