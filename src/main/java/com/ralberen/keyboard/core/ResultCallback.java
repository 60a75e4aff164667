/*
 * Callback that receives a MotionState result through onResult.
 */
package com.ralberen.keyboard.core;

public interface ResultCallback {
    void onResult(MotionState state);
}
