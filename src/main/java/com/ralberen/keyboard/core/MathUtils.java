package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 数值工具
 * </Pre>
 */
public class MathUtils {

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    /** value kept within [min, max]. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The value at fraction of the way from start to end (0 gives start, 1 gives end). */
    public static int compute(int start, int end, float fraction) {
        return (int) (start + fraction * (end - start));
    }
}
