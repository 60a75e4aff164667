/*
 * Draws a horizontal bar blending eight evenly spaced stops (white, red through magenta, and
 * black), with a ring as its thumb. A touch moves the thumb and picks the colour colorAt mixes at
 * that place, while setColor searches the bar for the place nearest a given colour. Both tell the
 * listener, with a flag marking whether the change came from a drag.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The key-text colour bar: white, the hues from red to magenta, then black. Dragging picks the
 * colour under the finger and reports it as a drag; setColor reports it as not dragged.
 */
public class ColorPickerBar extends View {

    public interface OnColorChangedListener {
        void onColorChanged(boolean isDragging, int color);
    }

    /**
     * These are the stops of both the drawn gradient and colorAt. With no positions given, the
     * gradient spaces them evenly, just as colorAt does.
     */
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final int barHeight;
    private float position;
    private int color = Color.WHITE;
    private ViewGroup parentScrollView;
    private OnColorChangedListener onColorChangedListener;

    public ColorPickerBar(Context context) {
        this(context, null);
    }

    public ColorPickerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = (int) (12 * density);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.GRAY);
    }

    public void setParentScrollView(ViewGroup scrollView) {
        this.parentScrollView = scrollView;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    /** Shows this colour and puts the thumb where the bar's colour is nearest to it. */
    public void setColor(int color) {
        this.color = color;
        int steps = 360;
        // Tries 361 places, from 0 to 1 in steps of 1/360, and keeps the one with the least
        // squared RGB distance; the strict comparison keeps the leftmost of any tied places. Pure
        // red lies on the stop at 1/7, which no step hits exactly. The nearest step, 51/360, mixes
        // almost all red with a little white, giving green 2 and blue 2 at distance 8.
        float best = 0f;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i <= steps; i++) {
            int c = colorAt(i / (float) steps);
            long dr = Color.red(c) - Color.red(color);
            long dg = Color.green(c) - Color.green(color);
            long db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i / (float) steps;
            }
        }
        // The colour is stored as given, not as the bar's colour at the found place, and the
        // listener is told it was not dragged.
        position = best;
        invalidate();
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(false, color);
        }
    }

    /** The bar's colour at a place from 0 to 1, mixed between its two nearest stops. */
    private static int colorAt(float place) {
        float scaled = place * (COLORS.length - 1);
        // The clamp keeps index + 1 among the stops: place 1 scales to 7, giving index 6 and f 1,
        // which is black. Place 0.5 gives index 3 (green) and f 0.5, which mixes with cyan to (0,
        // 255, 128).
        int index = Math.min((int) scaled, COLORS.length - 2);
        float f = scaled - index;
        int a = COLORS[index];
        int b = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Twice the bar height leaves room for the thumb ring, whose radius is nearly one bar
        // height.
        int height = barHeight * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both ends are inset by one bar height so the thumb ring fits at 0 and at 1. At density 2
        // the bar is 24 px thick and the ring's radius is 24 - 6 = 18.
        float left = getPaddingLeft() + barHeight;
        float right = getWidth() - getPaddingRight() - barHeight;
        float centerY = getHeight() / 2f;
        barRect.set(left, centerY - barHeight / 2f, right, centerY + barHeight / 2f);
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(barRect, barHeight / 2f, barHeight / 2f, barPaint);
        canvas.drawCircle(left + (right - left) * position, centerY, barHeight - thumbPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (parentScrollView != null) {
                    // This keeps the scroll view from taking a sideways drag as its own scroll
                    // until the finger lifts.
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                float left = getPaddingLeft() + barHeight;
                float right = getWidth() - getPaddingRight() - barHeight;
                // These are the same ends as in onDraw, so the thumb lands under the finger. The
                // divisor of at least 1 guards against a view narrower than its insets.
                position = Math.max(0f, Math.min(1f, (event.getX() - left) / Math.max(1f, right - left)));
                color = colorAt(position);
                invalidate();
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(true, color);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parentScrollView != null) {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
