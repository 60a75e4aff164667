package com.cyralin.llibrary.utils;

/**
 * Library context holder — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class LLibrary extends ContextUtils {
}
