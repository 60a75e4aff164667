package com.cyralin.llibrary.utils;

/**
 * UI context helper — the same application context and main handler as {@link ContextUtils}, under the name
 * some callers use.
 */
public class UIUtils extends ContextUtils {

    /** The last action text reported by the input-method selection page (so each is reported once). */
    public static String lastReportAction;
}
