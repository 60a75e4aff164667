/*
 * Draws a round colour-picker indicator: when a colour bitmap is set, a circle shows it magnified
 * about the view centre with a red crosshair, and a ring in the picked colour is always drawn on
 * top. setPickConfig supplies colour, bitmap and magnification; sizes come from onMeasure.
 */
package com.ralberen.keyboard.marquee.view.drawboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 绘图板 该类用于 颜色选择
 *
 */
public class TouchColorPickMiYuView extends View implements View.OnTouchListener {
    public static final String TAG = "TouchColorPickView";
    /**
     * 选择的颜色
     */
    private int pickedColor = Color.BLACK;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 颜色图片
     */
    private Bitmap colorBitmap;
    /**
     * 位图放大
     */
    private float bitmapScale = 1;
    /**
     * view 的宽度 以及 高度
     */
    private int viewWidth, viewHeight;
    /**
     * 交叉线的大小
     */
    private int crosshairSize = 10;

    public TouchColorPickMiYuView(Context context) {
        this(context, null);
    }

    public TouchColorPickMiYuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchColorPickMiYuView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        setOnTouchListener(this);
        paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor(pickedColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    /**
     * 设置选择的颜色、颜色图片以及放大比例
     *
     * @param pickedColor
     * @param bitmap
     * @param bitmapScale
     */
    public void setPickConfig(int pickedColor, Bitmap bitmap, float bitmapScale) {
        this.pickedColor = pickedColor;
        this.colorBitmap = bitmap;
        this.bitmapScale = bitmapScale;
        paint.setColor(this.pickedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        // The radius comes from the height alone, so the circle spans the full height and is
        // clipped at the sides if the view is narrower than tall.
        int radius = viewHeight / 2;
        if (colorBitmap != null) {
            int saveState;
            // Both branches open an offscreen layer over the canvas so the blend below composites
            // only against what this layer holds; the flag overload serves versions before Android
            // O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                saveState = canvas
                        .saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                                null);
            } else {
                saveState = canvas
                        .saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                                null, Canvas.ALL_SAVE_FLAG);
            }
            canvas.drawCircle(centerX, centerY, radius, paint);
            // With SRC_IN the bitmap keeps only pixels inside the circle just drawn, producing a
            // round lens.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.save();
            // Scaling about the centre keeps the bitmap pixel under the centre fixed: in an 80x80
            // view with bitmapScale 1, bitmap point (40,40) stays at (40,40) and (0,0) lands at
            // (-40,-40).
            canvas.scale(2 * bitmapScale, 2 * bitmapScale, centerX, centerY);
            canvas.drawBitmap(colorBitmap, 0, 0, paint);
            canvas.restore();
            paint.setXfermode(null);
            // Each crosshair line spans crosshairSize pixels either side; the ring below resets
            // the colour but width stays 1, which the filled circles ignore.
            paint.setColor(Color.RED);
            paint.setStrokeWidth(1);
            canvas.drawLine(centerX - crosshairSize, centerY, centerX
                    + crosshairSize, centerY, paint);
            canvas.drawLine(centerX, centerY - crosshairSize, centerX,
                    centerY + crosshairSize, paint);
            canvas.restoreToCount(saveState);
        }

        int saveState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            saveState = canvas.saveLayer(0, 0, canvas.getWidth(),
                    canvas.getHeight(), null);
        } else {
            saveState = canvas.saveLayer(0, 0, canvas.getWidth(),
                    canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        }

        paint.setColor(pickedColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // DST_OUT cuts the inner circle of radius 3/4 out of the filled one, leaving a ring a
        // quarter of the radius wide; height 80 gives radius 40, inner 30, ring 10 pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawCircle(centerX, centerY, radius * 3 / 4, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveState);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
