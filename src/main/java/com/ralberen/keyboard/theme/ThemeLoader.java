package com.ralberen.keyboard.theme;

import com.ralberen.keyboard.util.DrawableUtils;

/**
 * What the keyboard service asks of the theme while it shows: load the chosen theme if it changed,
 * and the key sizes and padding of the loaded one.
 */
public final class ThemeLoader {

    private ThemeLoader() {
    }

    /** Loads the chosen theme if it is not the loaded one. */
    public static void applyCurrentTheme() {
        if (ThemeManager.hasPendingRefresh()) {
            ThemeManager.refreshTheme();
        }
    }

    /** Reads the loaded theme again. */
    public static void reload() {
        BaseTheme.getCurrentTheme().reloadResources();
    }

    /** Custom themes with their own key pictures draw keys edge to edge. */
    public static boolean hasNoKeyPadding() {
        return ThemeManager.isCustomThemeActive() && BaseTheme.keyboardMode != BaseTheme.MODE_ZERO;
    }

    /** The key text size chosen in the theme editor (dp) takes effect. */
    public static void applyKeySizes() {
        if (BaseTheme.keyTextSizeDp > 0) {
            BaseTheme.keyTextSize = DrawableUtils.dpToPx((float) BaseTheme.keyTextSizeDp);
        }
        ThemeManager.clearThemeUpdated();
    }
}
