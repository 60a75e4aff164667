package com.cyralin.llibrary.utils;

/**
 * App holder — the same application context and main handler as {@link ContextUtils}, under the
 * name some callers use.
 */
public class AppHolder extends ContextUtils {
}
