/*
 * Clips this FrameLayout and all of its children to a rounded rectangle. The constructor reads a
 * uniform radius and four per-corner radii, then stores them as an eight-value array. draw
 * rebuilds the path from the current width and height on every pass and clips the canvas before
 * anything is drawn.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralberen.keyboard.R;

public class RoundCornerFrameLayout extends FrameLayout
{

    /**
     * Holds x and y radius pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. All zeros give square corners.
     */
    private float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    public RoundCornerFrameLayout(Context context)
    {
        this(context, null);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attributeSet, int defStyle)
    {
        // The shorter constructors pass null attributes and style 0, so every dimension falls back
        // to 0 and the corners stay square.
        super(context, attributeSet, defStyle);
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.RoundCornerFrameLayout, defStyle, 0);

        final float radius = a.getDimension(R.styleable.RoundCornerFrameLayout_rcRadius, 0);
        final float LT = a.getDimension(R.styleable.RoundCornerFrameLayout_rcTopLeftRadius, 0);
        final float RT = a.getDimension(R.styleable.RoundCornerFrameLayout_rcTopRightRadius, 0);
        final float RB = a.getDimension(R.styleable.RoundCornerFrameLayout_rcBottomRightRadius, 0);
        final float LB = a.getDimension(R.styleable.RoundCornerFrameLayout_rcBottomLeftRadius, 0);

        a.recycle();
        // A non-zero uniform rcRadius overrides the four per-corner values.
        if (radius != 0)
        {
            setCornerRadii(radius, radius, radius, radius);
        }
        else
        {
            setCornerRadii(LT, RT, RB, LB);
        }

        // A ViewGroup normally skips its own draw and only dispatches to its children. Clearing
        // the flag makes the overridden draw run, and with it the clip.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The save and restore pair confines the clip to this view's drawing, so later drawing on
        // the same canvas is not clipped.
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
        // Each corner gets equal x and y radii. For example, topLeft 8 sets indices 0 and 1 to 8,
        // which gives a circular arc.
        cornerRadii[0] = cornerRadii[1] = topLeft;
        cornerRadii[2] = cornerRadii[3] = topRight;
        cornerRadii[4] = cornerRadii[5] = bottomRight;
        cornerRadii[6] = cornerRadii[7] = bottomLeft;
    }

}
