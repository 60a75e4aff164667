package com.ralberen.keyboard.view.danmaku.danmaku.model.android;

import com.ralberen.keyboard.core.MotionEngine;
import com.ralberen.keyboard.core.MotionState;
import com.ralberen.keyboard.core.ScaledValue;

/**
 * Makes the danmaku items of a context. Type 1 is text crossing the view from right to left.
 */
public class DanmakuFactory {
    public static final int TYPE_SCROLL_RL = 1;
    public static final long DEFAULT_DURATION = 3800L;
    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    public MotionState createDanmaku(int type) {
        if (type != TYPE_SCROLL_RL) {
            return null;
        }
        R2LDanmaku item = new R2LDanmaku();
        item.status = context.flags;
        item.setDuration(new ScaledValue(DEFAULT_DURATION));
        return item;
    }

    /** Text that enters at the right edge and leaves at the left edge over its duration. */
    public static class R2LDanmaku extends MotionState {
        public float x;
        public float y;
        public int row = -1;

        @Override
        public int getType() {
            return TYPE_SCROLL_RL;
        }

        @Override
        public float getProgress() {
            if (getOwner() == null || getDuration() <= 0) {
                return 0f;
            }
            float progress = (getOwner().timestamp - getCurrentTime()) / (float) getDuration();
            return Math.max(0f, Math.min(1f, progress));
        }

        @Override
        public void onLayout(MotionEngine motionEngine, float width, float height) {
            float[] values = computeValues(motionEngine, getOwner() == null ? 0 : getOwner().timestamp - getCurrentTime());
            x = values[0];
        }

        /** left, top, right, bottom at elapsedMs after the start, for a view of the engine's width. */
        @Override
        public float[] computeValues(MotionEngine motionEngine, long elapsedMs) {
            float viewWidth = motionEngine instanceof WidthSource ? ((WidthSource) motionEngine).getViewWidth() : 0f;
            float distance = viewWidth + measuredWidth;
            float left = viewWidth - distance * elapsedMs / (float) getDuration();
            return new float[]{left, y, left + measuredWidth, y + measuredHeight};
        }

        @Override
        public float getScale() {
            return 1f;
        }

        @Override
        public float getAlpha() {
            return 1f;
        }

        @Override
        public float getRotation() {
            return 0f;
        }
    }

    /** An engine that knows the width items cross. */
    public interface WidthSource {
        float getViewWidth();
    }
}
