package com.ralberen.keyboard.core;

/** One step of a keyframe animation: the value it starts from and the value it ends at. */
public class Keyframe<T> {
    public final T startValue;
    public final T endValue;

    public Keyframe(T startValue, T endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }
}
