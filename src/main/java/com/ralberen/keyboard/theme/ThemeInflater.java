package com.ralberen.keyboard.theme;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Inflater whose views take the current theme's style.
 */
public final class ThemeInflater {

    private ThemeInflater() {
    }

    public static LayoutInflater from(Context context) {
        return BaseTheme.createInflater(context);
    }
}
