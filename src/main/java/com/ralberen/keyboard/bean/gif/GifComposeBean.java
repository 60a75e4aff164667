package com.ralberen.keyboard.bean.gif;

import com.ralberen.keyboard.bean.ComposeBean;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A GIF about to be sent with words on it: the template with the words (bean), the decoded GIF
 * (drawable) and how the texts appear over the frames (textPos; 3: every text on every frame).
 */
public class GifComposeBean {
    private final ComposeBean bean;
    private final GifDrawable drawable;
    private final int textPos;

    public GifComposeBean(ComposeBean bean, GifDrawable drawable, int textPos) {
        this.bean = bean;
        this.drawable = drawable;
        this.textPos = textPos;
    }

    public ComposeBean getBean() {
        return bean;
    }

    public GifDrawable getDrawable() {
        return drawable;
    }

    public int getTextPos() {
        return textPos;
    }
}
