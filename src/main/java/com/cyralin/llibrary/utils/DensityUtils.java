/*
 * Converts dp to px with the application's display density. Every int-returning alias funnels into
 * dp2px(float), while the float toPx keeps the fraction.
 */
package com.cyralin.llibrary.utils;

import android.util.TypedValue;

/**
 * dp 与 px 换算（按应用的屏幕密度），结果四舍五入。
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 and then truncating rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5 + 0.5, giving 28 px. For negatives the truncation goes toward zero,
        // so -1 dp at 2.75 gives -2.
        return (int) (dp * ContextUtils.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dp(int dp) {
        return dp2px((float) dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(int dp) {
        return dp2px((float) dp);
    }

    public static int toPx(int dp) {
        return dp2px((float) dp);
    }

    /**
     * 不取整的 px 值（文字大小等）。
     */
    public static float toPx(float dp) {
        // applyDimension multiplies by the same density without rounding, so 10 dp at 2.75 gives
        // 27.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ContextUtils.getResources().getDisplayMetrics());
    }
}
