package com.ralberen.keyboard.theme.init;

import com.ralberen.keyboard.theme.init.KeyStyleProvider;

/**
 * Resets what is made from the theme values once a theme has loaded.
 */
public final class ThemeLoadUtils {

    private ThemeLoadUtils() {
    }

    /** Key styles are made again from the new theme's values. */
    public static void reloadDefaults() {
        KeyStyleProvider.INSTANCE.clear();
    }
}
