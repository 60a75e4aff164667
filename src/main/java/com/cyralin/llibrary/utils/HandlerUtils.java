package com.cyralin.llibrary.utils;

/**
 * Main handler holder — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class HandlerUtils extends ContextUtils {
}
