package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 屏幕尺寸缓存: the screen size measured last, 0 when it must be measured again.
 * </Pre>
 * The service zeroes both when the configuration (orientation, size) changes.
 */
public class ScreenMetrics {
    public static int cachedWidth;
    public static int cachedHeight;
}
