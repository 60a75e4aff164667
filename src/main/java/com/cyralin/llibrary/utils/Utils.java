package com.cyralin.llibrary.utils;

/**
 * Common utils — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class Utils extends ContextUtils {
}
