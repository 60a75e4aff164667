package com.ralberen.keyboard.theme;

import android.graphics.drawable.Drawable;

/**
 * One element of a theme's animated keyboard background: its animation type (the types of
 * SunTimeAnimDrawable) and its drawable, or its run of frames for a scrolling strip.
 */
public class ThemeItem {
    public final int type;
    private final Drawable[] frames;

    public ThemeItem(int type, Drawable... frames) {
        this.type = type;
        this.frames = frames;
    }

    public Drawable getDrawable() {
        return frames.length > 0 ? frames[0] : null;
    }

    public int getFrameCount() {
        return frames.length;
    }

    public Drawable getFrame(int index) {
        return frames[index];
    }
}
