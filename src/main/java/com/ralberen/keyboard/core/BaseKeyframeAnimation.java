package com.ralberen.keyboard.core;

import java.util.List;

/**
 * An animation over a list of keyframes of type K whose values, of type A, come from the
 * interpolator that the subclass creates.
 */
public abstract class BaseKeyframeAnimation<K, A> {

    protected final List<Keyframe<K>> keyframes;

    public BaseKeyframeAnimation(List<Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public abstract ValueInterpolator<K, A> createInterpolator();
}
