package com.cyralin.llibrary.utils;

/**
 * App globals — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class AppGlobals extends ContextUtils {
}
