/*
 * Draws a filled background disc and, on top of it, an arc that starts at 12 o'clock and sweeps
 * clockwise by progress percent of a full turn. onMeasure computes both rectangles from the padded
 * size and the optional radius attribute, and onDraw draws nothing until they exist. setProgress
 * stores the value and redraws.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralberen.keyboard.R;
import com.cyralin.llibrary.utils.ScreenUtils;

public class CircleProgressBar extends View {
    private Paint backgroundPaint, progressPaint;
    private RectF backgroundRect, progressRect;
    /**
     * radius comes from the cpRadius attribute, where 0 means the arc size is derived from the
     * view; progress is read as a percentage by onDraw.
     */
    private int radius, progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // 背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        // Defaults: half-transparent black background, 2dp stroke, arc color -1 (opaque white),
        // radius 0.
        backgroundPaint.setColor(typedArray.getColor(R.styleable.CircleProgressBar_cpBackgroundColor, Color.parseColor("#80000000")));

        // 进度画笔
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        // The default 2dp stroke is converted to pixels by ScreenUtils.
        progressPaint.setStrokeWidth(typedArray.getDimension(R.styleable.CircleProgressBar_cpStrokeWidth, ScreenUtils.dp2px(2f)));
        progressPaint.setColor(typedArray.getColor(R.styleable.CircleProgressBar_cpProgressColor, -1));

        // 半径
        radius = (int) typedArray.getDimension(R.styleable.CircleProgressBar_cpRadius, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 圆区域大小
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The disc takes the smaller padded side so it fits in both directions.
        int circleSize = viewWidth > viewHeight ? viewHeight : viewWidth;
        // 半径尺寸
        int circleRadius = radius > 0 ? radius * 2 : (int) (circleSize * 0.7f);
        // Both squares are centered inside the padded area, so the arc sits concentric with the
        // disc.
        int circleLeft = getPaddingLeft() + (viewWidth - circleSize) / 2;
        int circleTop = getPaddingTop() + (viewHeight - circleSize) / 2;
        int circleRadiusLeft = getPaddingLeft() + (viewWidth - circleRadius) / 2;
        int circleRadiusTop = getPaddingTop() + (viewHeight - circleRadius) / 2;
        // 圆形矩形
        backgroundRect = new RectF(circleLeft, circleTop, circleLeft + circleSize, circleTop + circleSize);
        // 进度矩形
        progressRect = new RectF(circleRadiusLeft, circleRadiusTop, circleRadiusLeft + circleRadius, circleRadiusTop + circleRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundRect != null && progressRect != null) {
            // 圆
            canvas.drawArc(backgroundRect, 0, 360, false, backgroundPaint);
            // 圆弧进度
            canvas.drawArc(progressRect, 270, progress * 360 / 100, false, progressPaint);
        }
    }

    public void setProgress(int progress) {
        // The value is stored as given and only shapes the next draw.
        this.progress = progress;
        invalidate();
    }
}
