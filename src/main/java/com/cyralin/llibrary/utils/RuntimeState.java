package com.cyralin.llibrary.utils;

/**
 * Process-wide run state set at start.
 */
public class RuntimeState {

    /** How the app was launched this time ("0": from the launcher page). */
    public static String launchFlag;
}
