/*
 * Turns a list of text lines, given through setLoader before parse, into scrolling danmaku; parse
 * builds a fresh collection on each call, spaced one second per kept line.
 */
package com.ralberen.keyboard.core;

import android.text.TextUtils;

import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuFactory;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.Danmakus;

import java.util.List;

/**
 * Parses a loaded text source: each non-empty line becomes one right-to-left danmaku, a second
 * after the one before.
 */
public class DefaultDanmakuParser extends BaseDanmakuParser {
    private static final long LINE_INTERVAL_MS = 1000L;
    private List<String> dataSource;

    public void setLoader(List<String> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        // With no lines or no config, an empty collection is returned rather than null.
        if (dataSource == null || danmakuConfig == null) {
            return danmakus;
        }
        long time = 0;
        for (String line : dataSource) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            MotionState item = danmakuConfig.getDanmakuFactory().createDanmaku(DanmakuFactory.TYPE_SCROLL_RL);
            item.label = line;
            item.setStartTime(time);
            danmakus.add(item);
            // Time advances only for kept lines, so the lines "a", "" and "b" start at 0 and 1000
            // ms.
            time += LINE_INTERVAL_MS;
        }
        return danmakus;
    }
}
