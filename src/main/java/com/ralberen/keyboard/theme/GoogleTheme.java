package com.ralberen.keyboard.theme;

import android.content.Context;

import com.ralberen.keyboard.R;

/**
 * The built-in theme "built_in_google" (style google_theme).
 */
public class GoogleTheme extends DefaultTheme {

    /** Icons of the tool list, by tool and state. */
    public static final int[][] toolIcons = DefaultTheme.toolIcons;

    protected GoogleTheme(Context context) {
        super(context);
    }

    public static BaseTheme createTheme(Context context, boolean temp) {
        GoogleTheme theme = new GoogleTheme(context);
        theme.load();
        return theme;
    }

    @Override
    protected int getThemeStyle() {
        return R.style.google_theme;
    }
}
