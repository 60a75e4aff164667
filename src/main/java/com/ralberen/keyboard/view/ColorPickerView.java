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
 * A hue bar with a thumb: dragging the thumb picks the colour under it. The bar runs from red
 * through yellow, green, cyan, blue and magenta back to red, so red sits at both ends; which end
 * the thumb is at is kept with the colour. While the default colour is in use the thumb is hidden.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private int colorBarHeight;
    /** The thumb's place on the bar, 0 to 1. */
    private float position;
    private boolean defaultColor;
    private ViewGroup parentScrollView;
    private OnColorChangedListener onColorChangedListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorBarHeight = (int) (10 * getResources().getDisplayMetrics().density);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setColorBarHeight(int height) {
        this.colorBarHeight = height;
        requestLayout();
        invalidate();
    }

    /** The scroll view around the picker, kept from taking the drag while the thumb moves. */
    public void setParentScrollView(ViewGroup scrollView) {
        this.parentScrollView = scrollView;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    public void setDefaultColorStatus(boolean isDefault) {
        this.defaultColor = isDefault;
        invalidate();
    }

    /** Puts the thumb on the colour's hue; a red goes to the bar's end if redAtEnd. */
    public void setColor(int color, boolean redAtEnd) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        position = hsv[0] / 360f;
        if (position == 0f && redAtEnd) {
            position = 1f;
        }
        invalidate();
    }

    /** Whether the thumb stands on the red at the bar's end (not the one at its start). */
    public boolean getRedColorAtEnd() {
        return position > 0.5f;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{Math.min(position, 1f) * 360f % 360f, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = colorBarHeight * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = colorBarHeight;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float centerY = getHeight() / 2f;
        barRect.set(left, centerY - colorBarHeight / 2f, right, centerY + colorBarHeight / 2f);
        barPaint.setShader(new LinearGradient(left, 0, right, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(barRect, colorBarHeight / 2f, colorBarHeight / 2f, barPaint);
        if (!defaultColor) {
            canvas.drawCircle(left + (right - left) * position, centerY, radius - thumbPaint.getStrokeWidth(), thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (parentScrollView != null) {
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                float left = getPaddingLeft() + colorBarHeight;
                float right = getWidth() - getPaddingRight() - colorBarHeight;
                position = Math.max(0f, Math.min(1f, (event.getX() - left) / Math.max(1f, right - left)));
                defaultColor = false;
                invalidate();
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(getColor());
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
