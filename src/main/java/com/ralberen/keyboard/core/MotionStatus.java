package com.ralberen.keyboard.core;

/**
 * The shared state marks of the motion states of one context. A state holds a mark equal to one of
 * these when it is measured (STATE_ENABLED), prepared (STATE_HIDDEN), shown (STATE_VISIBLE),
 * filtered (STATE_PHASE) or time-shifted (STATE_TIMED).
 */
public class MotionStatus {
    public int STATE_ENABLED = 0;
    public int STATE_HIDDEN = 0;
    public int STATE_VISIBLE = 0;
    public int STATE_PHASE = 0;
    public int STATE_TIMED = 0;
}
