package com.ralberen.keyboard.core;

/**
 * Layer values of a motion state.
 */
public class MotionLayer {
    public static final int LAYER_DEFAULT = 0;
}
