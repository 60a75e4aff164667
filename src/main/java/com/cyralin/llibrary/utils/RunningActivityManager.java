package com.cyralin.llibrary.utils;

/**
 * The process's activity stack ({@link ActivityStackManager}) under the name some callers use.
 */
public class RunningActivityManager extends ActivityStackManager {
}
