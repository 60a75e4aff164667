/*
 * Moves a point in a straight line between a keyframe's two points, writing the result into one
 * reused PointF.
 */
package com.ralberen.keyboard.core;

import android.graphics.PointF;

import java.util.List;

/** Moves a point in a straight line from a keyframe's start point to its end point. */
public class PathPointInterpolator implements ValueInterpolator<PointF, PointF> {

    private final List<Keyframe<PointF>> keyframes;
    /**
     * Every getValue call overwrites and returns this same object, so a caller that keeps a result
     * across calls must copy it.
     */
    private final PointF point = new PointF();

    public PathPointInterpolator(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        PointF startPoint = keyframe.startValue;
        PointF endPoint = keyframe.endValue;
        if (startPoint == null || endPoint == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        // Start (0,0), end (10,20) and progress 0.5 give (5,10); progress outside 0 to 1 goes past
        // the ends.
        point.set(startPoint.x + keyframeProgress * (endPoint.x - startPoint.x),
                startPoint.y + keyframeProgress * (endPoint.y - startPoint.y));
        return point;
    }
}
