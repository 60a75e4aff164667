package com.cyralin.llibrary.utils;

/**
 * 按资源 id 取字符串、颜色；上下文与 Resources 同 {@link ContextUtils}。
 */
public class ResourceUtils extends ContextUtils {

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }
}
