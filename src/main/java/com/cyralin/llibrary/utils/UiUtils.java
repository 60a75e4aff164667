package com.cyralin.llibrary.utils;

/**
 * UI context helper — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class UiUtils extends ContextUtils {
}
