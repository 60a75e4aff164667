package com.ralberen.keyboard.theme.drawables;

import android.graphics.drawable.Drawable;

/**
 * A key style made of pictures: the letter keys', the function keys' and the vertical candidate
 * bar's backgrounds.
 */
public class CustomKeyBgDrawableBuilder extends AbsDrawableBuilder {
    private final Drawable mNormalKeyBg;
    private final Drawable mFunctionKeyBg;
    private final Drawable mVerticalCandidateBg;

    public CustomKeyBgDrawableBuilder(Drawable normalKeyBg, Drawable functionKeyBg, Drawable verticalCandidateBg) {
        this.mNormalKeyBg = normalKeyBg;
        this.mFunctionKeyBg = functionKeyBg;
        this.mVerticalCandidateBg = verticalCandidateBg;
    }

    public Drawable getMNormalKeyBg() {
        return mNormalKeyBg;
    }

    public Drawable getMFunctionKeyBg() {
        return mFunctionKeyBg;
    }

    public Drawable getMVerticalCandidateBg() {
        return mVerticalCandidateBg;
    }

    /** The letter keys' background stands for the style. */
    @Override
    public Drawable createDrawable() {
        return mNormalKeyBg;
    }
}
