package com.cyralin.llibrary.utils;

/**
 * Debug switch: on in a debuggable build (set at start by {@link ContextUtils#init}).
 */
public class DebugConfig {

    public static boolean enabled;
}
