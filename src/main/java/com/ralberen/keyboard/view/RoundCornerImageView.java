/*
 * Draws an image clipped to a rounded rectangle with one radius for all corners. From Lollipop on
 * it turns on outline clipping and installs an outline provider whenever the size changes. On
 * older versions it keeps a Path that onSizeChanged rebuilds and onDraw clips to.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.ralberen.keyboard.R;

public class RoundCornerImageView extends AppCompatImageView
{

    /**
     * A pixel dimension from rciCornerRadius. It defaults to 0, which gives square corners.
     */
    float cornerRadius;
    /**
     * Created only below Lollipop and used only on those branches, so it stays null on newer
     * versions.
     */
    Path clipPath;

    public RoundCornerImageView(Context context)
    {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RoundCornerImageView, defStyle, 0);
        cornerRadius = a.getDimension(R.styleable.RoundCornerImageView_rciCornerRadius, 0);
        a.recycle();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // With this set, drawing is clipped to the shape given by the outline provider
            // installed in onSizeChanged.
            setClipToOutline(true);
        } else {
            clipPath = new Path();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            super.onDraw(canvas);
        } else{
            int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            // Restoring to the saved count removes the clip, even if super.onDraw left extra saves
            // on the canvas.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // A new provider is installed on each resize, capturing the new w and h so that the
            // outline matches the current bounds.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, w, h, cornerRadius);
                }
            });
        } else{
            // The reset drops the rectangle for the previous size before the rectangle for the new
            // size is added.
            clipPath.reset();
            RectF rect = new RectF(0, 0, w, h);
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        }
    }


}
