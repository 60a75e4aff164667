package com.ralberen.keyboard.theme;

import android.content.Context;

/**
 * Another name under which callers read the current theme's values (BaseTheme's statics) and
 * ThemeManager's calls.
 */
public abstract class ThemeDrawables extends ThemeManager {

    private ThemeDrawables(Context context) {
        super(context);
    }
}
