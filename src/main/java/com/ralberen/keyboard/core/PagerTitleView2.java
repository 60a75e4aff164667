package com.ralberen.keyboard.core;

/** A tab title that tells where its content (e.g. its text) lies, for a wrap-content indicator. */
public interface PagerTitleView2 extends PagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
