package com.ralberen.keyboard.core;

/** Two floats read together, such as an x and y scale. */
public class FloatPair {
    private final float first;
    private final float second;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }
}
