package com.ralberen.keyboard.theme;

import android.content.Context;

/**
 * Another name under which callers read the current theme's values (BaseTheme's statics) and
 * ThemeManager's calls.
 */
public abstract class ThemeResources extends ThemeManager {

    private ThemeResources(Context context) {
        super(context);
    }
}
