/*
 * Adds size to the color fade. A title grows from minScale to full size as it is entered and
 * shrinks back as it is left, after the parent has applied the color change.
 */
package com.ralberen.keyboard.view.magicindicator.scale;

import android.content.Context;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    /**
     * The 0 to 1 range is not checked by setMinScale.
     */
    private float minScale = 0.75f;              // 最小缩放比例 0 - 1

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {            // 滑入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Linear in the percent: with minScale 0.75 and enterPercent 0.4 the scale is 0.75 + 0.25
        // * 0.4 = 0.85.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {            // 滑出
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Runs the same line in reverse, so leavePercent 1 ends at minScale.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
