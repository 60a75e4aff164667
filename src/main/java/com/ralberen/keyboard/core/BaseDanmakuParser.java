package com.ralberen.keyboard.core;

import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuContext;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.Danmakus;

/**
 * Turns a danmaku source into the items a DanmakuView plays. The view hands its context over in
 * prepare() before it calls parse().
 */
public abstract class BaseDanmakuParser {
    protected DanmakuContext danmakuConfig;

    public abstract Danmakus parse();

    public void setConfig(DanmakuContext config) {
        this.danmakuConfig = config;
    }

    public DanmakuContext getDanmakuConfig() {
        return danmakuConfig;
    }
}
