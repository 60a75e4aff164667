package com.ralberen.keyboard.util;

import android.graphics.Color;
import android.text.TextUtils;

/** Colour helpers of the theme code. */
public class ColorUtils {

    /** The colour with its alpha replaced (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha))) << 24);
    }

    /** The colour made brighter (true) or darker (false) by a fifth, alpha kept. */
    public static int adjustBrightness(int color, boolean brighter) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = brighter ? Math.min(1F, hsv[2] * 1.2F + 0.05F) : hsv[2] * 0.8F;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** "#RRGGBB", "#AARRGGBB" or "RRGGBB" as a colour; black when empty or not a colour. */
    public static int parseColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return Color.BLACK;
        }
        String text = value.trim();
        if (!text.startsWith("#")) {
            text = "#" + text;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
