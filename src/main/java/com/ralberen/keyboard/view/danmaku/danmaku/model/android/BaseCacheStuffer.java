package com.ralberen.keyboard.view.danmaku.danmaku.model.android;

/**
 * Draws danmaku into their caches; Proxy is told about each cache it fills.
 */
public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
    }
}
