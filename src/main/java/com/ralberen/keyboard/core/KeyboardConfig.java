package com.ralberen.keyboard.core;

import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;

/**
 * The keyboard's look as the popups over it read it: whether a theme is loaded, and the theme
 * colour they take as their background then.
 */
public class KeyboardConfig {

    public static final KeyboardConfig instance = new KeyboardConfig();

    private KeyboardConfig() {
    }

    public boolean isThemeEnabled() {
        return ThemeManager.isThemeEnabled();
    }

    public int getThemeColor() {
        return DrawableUtils.getThemeColor(ThemeManager.panelSelectionColor);
    }
}
