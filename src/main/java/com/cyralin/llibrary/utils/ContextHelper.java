package com.cyralin.llibrary.utils;

/**
 * Context helper — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class ContextHelper extends ContextUtils {
}
