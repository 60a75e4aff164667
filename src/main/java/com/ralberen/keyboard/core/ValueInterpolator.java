package com.ralberen.keyboard.core;

/** Gives an animation's value at a fraction (0 to 1) of one keyframe. */
public interface ValueInterpolator<K, A> {
    A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
