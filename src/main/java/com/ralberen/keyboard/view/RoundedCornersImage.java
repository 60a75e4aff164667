/*
 * A MaskedImage whose mask path is a rounded rectangle covering the whole view, filled inversely
 * so that the corner areas are what the path covers. The radius comes from rciRadius in whole
 * pixels, and the path is rebuilt whenever the size actually changes.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralberen.keyboard.R;

public class RoundedCornersImage extends MaskedImage
{
    private int cornerRadius;

    public RoundedCornersImage(Context context)
    {
        this(context, null, 0);
    }

    public RoundedCornersImage(Context context, int cornerRadius)
    {
        this(context, null, 0);
        // Assigned after the chained constructor runs, so it replaces the attribute value, which
        // is 0 when attributes are null.
        this.cornerRadius = cornerRadius;
    }

    public RoundedCornersImage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        cornerRadius = 10;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImage);
        // getDimensionPixelSize gives whole pixels and returns 0 when rciRadius is absent, and
        // that replaces the value set just above.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundedCornersImage_rciRadius, 0);
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skipping unchanged sizes avoids rebuilding an identical path.
        if (w != oldw || h != oldh)
            buildMaskPath(w, h);
    }

    @Override
    public void buildMaskPath(int width, int height)
    {
        // The path is created on first use and reused afterwards, and reset clears the old shape.
        if (maskPath == null)
        {
            maskPath = new Path();
        }

        maskPath.reset();
        maskPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
        // With inverse winding, the filled area is everything outside the rounded rectangle, which
        // is just the four corner regions inside the view.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

}
