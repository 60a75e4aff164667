package com.ralberen.keyboard.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A toolbar icon that can carry a red dot over its top right corner (something new behind it).
 */
public class OverlapMiYuImageView extends AppCompatImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private boolean redDot;

    public OverlapMiYuImageView(Context context) {
        this(context, null);
    }

    public OverlapMiYuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
        dotRadius = 3 * getResources().getDisplayMetrics().density;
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
            canvas.drawCircle(getWidth() - getPaddingRight() - dotRadius, getPaddingTop() + dotRadius, dotRadius, dotPaint);
        }
    }
}
