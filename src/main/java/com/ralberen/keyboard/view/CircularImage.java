/*
 * MaskedImage subclass whose mask path is an oval filling the w by h area, so a square view gives
 * a circle. The path object is reused between calls, and inverse-winding fill makes it cover
 * everything outside the oval.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void buildMaskPath(int w, int h) {
        if (maskPath == null) {
            maskPath = new Path();
        }
        maskPath.reset();
        maskPath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

}
