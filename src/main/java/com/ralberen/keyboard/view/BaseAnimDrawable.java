package com.ralberen.keyboard.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ralberen.keyboard.theme.ThemeItem;

/**
 * The keyboard's background: a picture (the child) with the theme's animated elements drawn over
 * it. One such drawable can span the candidate bar and the keyboard; each view it is set on gives
 * its own offset into that shared canvas.
 */
public abstract class BaseAnimDrawable extends Drawable {

    /** Translation of the shared canvas into the view this drawable is set on. */
    protected float offsetX;
    protected float offsetY;

    private Drawable child;
    private final boolean keepAspect;
    private final int angle;
    private int maskColor;
    private int keyboardMode;
    private int canvasWidth;
    private int canvasHeight;
    private final Rect visibleRect = new Rect();
    private final Paint maskPaint = new Paint();

    protected BaseAnimDrawable(Drawable child) {
        this(child, false, 0);
    }

    protected BaseAnimDrawable(Drawable child, int angle) {
        this(child, false, angle);
    }

    /**
     * @param keepAspect the picture keeps its aspect ratio inside the visible rect
     * @param angle      rotation of the picture in degrees
     */
    protected BaseAnimDrawable(Drawable child, boolean keepAspect, int angle) {
        this.child = child;
        this.keepAspect = keepAspect;
        this.angle = angle;
    }

    /** An animated background over the picture, with no elements yet (setItems adds them). */
    public static BaseAnimDrawable create(Drawable drawable) {
        return new SunTimeAnimDrawable(drawable);
    }

    /** The picture under the animated elements. */
    public void setBackgroundDrawable(Drawable drawable) {
        this.child = drawable;
        invalidateSelf();
    }

    /** A colour laid over the picture (the theme editor's background mask); 0 for none. */
    public void setMaskColor(int color) {
        this.maskColor = color;
        invalidateSelf();
    }

    /** The keyboard mode of the theme (BaseTheme.keyboardMode) the picture belongs to. */
    public void setKeyboardMode(int mode) {
        this.keyboardMode = mode;
        invalidateSelf();
    }

    /** Where the picture is drawn, in the shared canvas. */
    public void setDrawBounds(Rect rect) {
        if (rect == null) {
            visibleRect.setEmpty();
        } else {
            visibleRect.set(rect);
        }
        invalidateSelf();
    }

    /**
     * The shift by which the shared canvas is drawn in the view this drawable is set on: minus
     * that view's position in it (the keyboard below a 47 px bar gives y = -47).
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidateSelf();
    }

    /** The shared canvas: candidate bar and keyboard together. */
    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        setSize(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (child == null) {
            return;
        }
        Rect target = new Rect();
        boolean shared = !visibleRect.isEmpty() || (canvasWidth > 0 && canvasHeight > 0);
        if (!visibleRect.isEmpty()) {
            target.set(visibleRect);
        } else if (canvasWidth > 0 && canvasHeight > 0) {
            target.set(0, 0, canvasWidth, canvasHeight);
        } else {
            target.set(getBounds());
        }
        if (keepAspect && child.getIntrinsicWidth() > 0 && child.getIntrinsicHeight() > 0) {
            float scale = Math.max(target.width() / (float) child.getIntrinsicWidth(),
                    target.height() / (float) child.getIntrinsicHeight());
            int w = Math.round(child.getIntrinsicWidth() * scale);
            int h = Math.round(child.getIntrinsicHeight() * scale);
            target.set(target.centerX() - w / 2, target.centerY() - h / 2,
                    target.centerX() - w / 2 + w, target.centerY() - h / 2 + h);
        }
        int save = canvas.save();
        canvas.clipRect(getBounds());
        if (shared) {
            canvas.translate(offsetX, offsetY);
        }
        if (angle != 0) {
            canvas.rotate(angle, target.exactCenterX(), target.exactCenterY());
        }
        child.setBounds(target);
        child.draw(canvas);
        if (maskColor != 0) {
            maskPaint.setColor(maskColor);
            canvas.drawRect(target, maskPaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return child != null ? child.getPadding(padding) : super.getPadding(padding);
    }

    /** The picture is scaled to the view it backs: its size sets no minimum size of that view. */
    @Override
    public int getMinimumWidth() {
        return 0;
    }

    @Override
    public int getMinimumHeight() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return child != null ? child.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return child != null ? child.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (child != null) {
            child.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (child != null) {
            child.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return child != null ? child.getOpacity() : PixelFormat.TRANSPARENT;
    }

    /** The drawables that draw this one's animation state in other views (candidate bar, panels). */
    public abstract void setChildren(BaseAnimDrawable... children);

    /** Shares the animation state of the drawable whose child this one is. */
    protected abstract void setFrameData(ThemeItem[] themeItems, Bitmap[] bitmaps, int[] itemWidth,
                                         int[] itemHeight, Matrix rotateMatrix, Matrix[] particleMatrices,
                                         Paint[] particlePaints, float[] itemPhase, int[] particleCounts,
                                         int[] particleX, int[] particleY, int[] particleXStart,
                                         int[] particleYStart, float[] itemOffsetX, float[] itemOffsetY);

    public abstract void setSize(int width, int height);

    /** The theme's animated elements (null: none); start runs them at once. */
    public abstract void setItems(boolean start, ThemeItem[] items);

    /** Asks for the animation to resume or pause on the main thread. */
    public abstract void sendPlayState(boolean start);

    public abstract void setRunning(boolean running);

    /** The geek settings of the animation: rotation speed level, star count and angle. */
    public abstract void applyParams(int rotateSpeedLevel, int starMaxNum, int rotateAngle);
}
