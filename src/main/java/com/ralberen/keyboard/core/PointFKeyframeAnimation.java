/*
 * Keyframe animation over PointF values; it passes its keyframes to the base class and
 * interpolates between them with a PathPointInterpolator built from those keyframes.
 */
package com.ralberen.keyboard.core;

import android.graphics.PointF;

import java.util.List;

public class PointFKeyframeAnimation extends BaseKeyframeAnimation<PointF, PointF> {

    public PointFKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public ValueInterpolator<PointF, PointF> createInterpolator() {
        return new PathPointInterpolator(keyframes);
    }

}
