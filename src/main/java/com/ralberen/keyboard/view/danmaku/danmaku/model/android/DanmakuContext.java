package com.ralberen.keyboard.view.danmaku.danmaku.model.android;

import com.ralberen.keyboard.core.MotionStatus;

/**
 * The settings a DanmakuView plays its items with, and the factory of those items.
 */
public class DanmakuContext {
    public final MotionStatus flags = new MotionStatus();
    /** Rows used at most; 0 or less: as many as fit. */
    public int maxLines = -1;
    /** Space between rows, in multiples of the margin. */
    public float lineSpacing = 0f;
    public boolean duplicateMergingEnabled;
    public float scaleTextSize = 1f;
    /** Gap in px kept between two items of a row. */
    public float danmakuMargin = 0f;
    /** Items on screen at most; 0 or less: no limit. */
    public int maxDanmakuInScreen = 0;
    /** Colour whose alpha is applied to every item. */
    public int opacity = 0xffffffff;
    public boolean danmakuCacheEnabled;
    private final DanmakuFactory danmakuFactory = new DanmakuFactory(this);
    private Danmakus attached;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setMaxLines(int maxLines, float lineSpacing) {
        this.maxLines = maxLines;
        this.lineSpacing = lineSpacing;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        this.duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        this.scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setDanmakuMargin(float margin) {
        this.danmakuMargin = margin;
        return this;
    }

    public DanmakuContext setMaxDanmakuInScreen(int max) {
        this.maxDanmakuInScreen = max;
        return this;
    }

    public DanmakuContext setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }

    public DanmakuContext setDanmakuCacheEnabled(boolean enabled) {
        this.danmakuCacheEnabled = enabled;
        return this;
    }

    public DanmakuFactory getDanmakuFactory() {
        return danmakuFactory;
    }

    /** Called by the view this context plays in, with the items it plays. */
    public void attach(Danmakus danmakus) {
        this.attached = danmakus;
    }

    /** Drops every item the view plays with this context. */
    public void release() {
        if (attached != null) {
            attached.clear();
        }
    }
}
