package com.ralberen.keyboard.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The tool button of the candidate bar: its icon, with a red dot drawn over the top right
 * corner while something new waits behind it.
 */
public class OverlapMiYuImageView extends ImageView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean redDot;

    public OverlapMiYuImageView(Context context) {
        this(context, null);
    }

    public OverlapMiYuImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlapMiYuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
    }

    public void setRedDot(boolean redDot) {
        if (this.redDot != redDot) {
            this.redDot = redDot;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDot) {
            float radius = 3 * getResources().getDisplayMetrics().density;
            // The dot sits at the top right of the icon's area, inside the padding.
            float cx = getWidth() - getPaddingRight() - radius;
            float cy = getPaddingTop() + radius;
            canvas.drawCircle(cx, cy, radius, dotPaint);
        }
    }
}
