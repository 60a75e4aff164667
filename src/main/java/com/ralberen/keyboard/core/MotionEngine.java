package com.ralberen.keyboard.core;

/**
 * What motion states are measured, prepared and drawn by.
 */
public interface MotionEngine {
    /** Draws the state and returns the layer it was drawn in. */
    int resolveLayer(MotionState motionState);

    /** Measures the state: sets its measuredWidth and measuredHeight. */
    void enable(MotionState motionState, boolean fromWorkerThread);

    /** Prepares the state for drawing. */
    void disable(MotionState motionState, boolean fromWorkerThread);
}
