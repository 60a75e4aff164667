package com.ralberen.keyboard.core;

/**
 * The clock that motion states are timed against: timestamp is its current time in ms.
 */
public class MotionTarget {
    public long timestamp;
}
