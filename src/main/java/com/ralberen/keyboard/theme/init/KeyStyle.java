package com.ralberen.keyboard.theme.init;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * How one key is drawn in the current theme: its background, padding, text colours and icons.
 */
public class KeyStyle {
    private final Rect bounds;
    private final Drawable background;
    private final int[] colors;
    private final int pressedColor;
    private final BitmapDrawable[] drawables;

    /**
     * @param colors text colours: 0 normal, 1 pressed, 2 Key.on, 3 setKeyOn
     */
    public KeyStyle(Rect bounds, Drawable background, int[] colors, int pressedColor, BitmapDrawable[] drawables) {
        this.bounds = bounds;
        this.background = background;
        this.colors = colors;
        this.pressedColor = pressedColor;
        this.drawables = drawables;
    }

    public Rect getBounds() {
        return bounds;
    }

    public Drawable getBackground() {
        return background;
    }

    public int[] getColors() {
        return colors;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    /** The key's icons (inactive, active), or null when the key has no icon of its own. */
    public BitmapDrawable[] getDrawables() {
        return drawables;
    }
}
