package com.cyralin.llibrary.utils;

/**
 * UI state kept between keyboard shows: the cached screen size ({@link ScreenUtils}).
 */
public class UiStateHelper {

    /**
     * Drops the cached screen size, so it is read afresh.
     */
    public static void reset() {
        ScreenUtils.clearCache();
    }
}
