package com.ralberen.keyboard.theme;

import android.content.Context;

import com.ralberen.keyboard.R;

/**
 * The game keyboard's theme "built_in_game": a custom theme in the dark style, loaded whatever
 * theme is chosen while game mode is on.
 */
public class CustomThemeLoader extends CustomTheme {

    private CustomThemeLoader(Context context) {
        super(context, ThemeManager.BUILT_IN_GAME);
    }

    public static BaseTheme createTheme(Context context, boolean temp) {
        CustomThemeLoader theme = new CustomThemeLoader(context);
        theme.load();
        return theme;
    }

    @Override
    protected void load() {
        super.load();
        themeName = ThemeManager.BUILT_IN_GAME;
    }

    @Override
    protected int getThemeStyle() {
        return R.style.custom_dark_theme;
    }
}
