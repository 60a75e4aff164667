package com.ralberen.keyboard.theme.drawables;

import android.graphics.drawable.Drawable;

/**
 * A choice of the theme editor (a keyboard background or a key style) that can make its drawable
 * for the live preview and for the saved theme.
 */
public abstract class AbsDrawableBuilder {

    public abstract Drawable createDrawable();
}
