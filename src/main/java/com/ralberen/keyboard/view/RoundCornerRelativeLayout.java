/*
 * Clips this RelativeLayout and everything it contains to a rounded rectangle. Construction turns
 * the radius attributes into an eight-value corner array. draw builds a path from the current size
 * on every pass, clips the canvas to it and then draws normally.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralberen.keyboard.R;

public class RoundCornerRelativeLayout extends RelativeLayout
{

    /**
     * Four x and y pairs, clockwise from top-left, in the layout Path.addRoundRect takes. The
     * default zeros mean no rounding.
     */
    private float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    public RoundCornerRelativeLayout(Context context)
    {
        this(context, null);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attributeSet, int defStyle)
    {
        // The one- and two-argument constructors reach this one with null attributes, so each
        // radius reads as 0.
        super(context, attributeSet, defStyle);
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.RoundCornerRelativeLayout, defStyle, 0);

        final float radius = a.getDimension(R.styleable.RoundCornerRelativeLayout_rcRadius, 0);
        final float LT = a.getDimension(R.styleable.RoundCornerRelativeLayout_rcTopLeftRadius, 0);
        final float RT = a.getDimension(R.styleable.RoundCornerRelativeLayout_rcTopRightRadius, 0);
        final float RB = a.getDimension(R.styleable.RoundCornerRelativeLayout_rcBottomRightRadius, 0);
        final float LB = a.getDimension(R.styleable.RoundCornerRelativeLayout_rcBottomLeftRadius, 0);

        a.recycle();
        // A non-zero uniform rcRadius takes precedence over the per-corner attributes.
        if (radius != 0)
        {
            setCornerRadii(radius, radius, radius, radius);
        }
        else
        {
            setCornerRadii(LT, RT, RB, LB);
        }

        // Without this call, a ViewGroup with no background can skip its own draw, and the clip
        // below would never be applied to the children.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The matching restore removes the clip, so the parent's later drawing is unaffected.
        canvas.save();
        Path path = new Path();
        // Draw is over-ridden so that the children of this layout are clipped to the RoundRect as well
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii, Path.Direction.CW);
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }

    private void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft)
    {
        // Each corner gets the same x and y radius. For example, bottomRight 12 fills indices 4
        // and 5 with 12.
        cornerRadii[0] = cornerRadii[1] = topLeft;
        cornerRadii[2] = cornerRadii[3] = topRight;
        cornerRadii[4] = cornerRadii[5] = bottomRight;
        cornerRadii[6] = cornerRadii[7] = bottomLeft;
    }

}
