/*
 * Keeps the parent's line geometry but can paint it with a drawable stretched to the line's
 * rectangle, falling back to the parent's coloured paint when none is set.
 */
package com.ralberen.keyboard.view.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** A {@link LinePagerIndicator} whose line is drawn with a drawable instead of a colour. */
public class LinePagerIndicator2 extends LinePagerIndicator {
    private Drawable mLineBg;

    public LinePagerIndicator2(Context context) {
        super(context);
    }

    public void setLineBg(int drawableRes) {
        mLineBg = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLineBg == null) {
            super.onDraw(canvas);
            return;
        }
        RectF rect = getLineRect();
        // The float bounds are truncated to whole pixels on each draw.
        mLineBg.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        mLineBg.draw(canvas);
    }
}
