package com.cyralin.llibrary.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * 代码生成的 Drawable。
 */
public class DrawableUtils {

    /**
     * 纯色圆角矩形。
     *
     * @param color    颜色值
     * @param radiusDp 圆角半径（dp）
     */
    public static GradientDrawable createRoundDrawable(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(DensityUtils.dp2px(radiusDp));
        return drawable;
    }

    public static GradientDrawable createRoundedBackground(int color, int radiusDp) {
        return createRoundDrawable(color, radiusDp);
    }
}
