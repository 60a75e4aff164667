package com.cyralin.llibrary.utils;

/**
 * Activity state helper — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class ActivityStateUtils extends ContextUtils {
}
