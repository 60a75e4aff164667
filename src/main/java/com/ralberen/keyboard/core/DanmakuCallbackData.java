package com.ralberen.keyboard.core;

/**
 * The danmaku view's clock, handed to DanmakuHandler.Callback.updateTimer on each frame.
 */
public class DanmakuCallbackData extends MotionTarget {
}
