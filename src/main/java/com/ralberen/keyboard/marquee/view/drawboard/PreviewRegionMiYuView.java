/*
 * Draws a source image over a fitted preview image, dims the whole view and highlights a selection
 * rectangle the user can drag. setImages supplies both bitmaps, the preview offset and the
 * selection, dividing positions by the given scale to map them into view pixels; setSelectionRect
 * replaces only the selection. The dim layer and highlight are painted on an offscreen cache and
 * laid over the images, and each drag step is reported to the ZoomRegionListener.
 */
package com.ralberen.keyboard.marquee.view.drawboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 绘图板
 * 用于 图片混合预览 以及 在预览界面中 区域选择，左右移动选中区域 并且回调给用户
 *
 */
public class PreviewRegionMiYuView extends AppCompatImageView implements View.OnTouchListener {
    public static final String TAG = "PreviewRegionView";
    private Bitmap cacheBitmap;
    private Bitmap sourceBitmap;
    private Bitmap previewBitmap;
    private Paint maskPaint;
    private Paint borderPaint;
    private Rect destRect;
    /**
     * 绘画源 区域
     */
    private Rect sourceRect;
    /**
     * 选择框的区域
     */
    private Rect selectionRect;

    /**
     * 图片预览 x轴偏移
     */
    private int offsetX;
    /**
     * 图片预览 y轴偏移
     */
    private int offsetY;
    private Canvas cacheCanvas;

    /**
     * 区域，放大镜监听
     */
    public interface ZoomRegionListener {
        /**
         * 用户区域放大回调
         *
         * @param rect
         */
        void onZoomRegionChanged(final Rect rect);
    }

    private ZoomRegionListener zoomListener;

    public void setOnZoomRegionListener(ZoomRegionListener listener) {
        this.zoomListener = listener;
    }

    /**
     * -1 - NONE <br/>
     * 0 - 按下 <br/>
     * 1 - 收回 <br/>
     * 2 - 滑动 <br/>
     */
    private int touchState = -1;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging = false;

    public PreviewRegionMiYuView(Context context) {
        this(context, null);
    }

    public PreviewRegionMiYuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewRegionMiYuView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * 初始化花笔
     */
    private void initPaints() {
        setOnTouchListener(this);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(0x3C);
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        // Alpha 0x3C (60 of 255) gives a light dim; alpha 0xB4 (180 of 255) with the default fill
        // style paints the whole selection as a strong white patch.
        borderPaint.setAlpha(0xB4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cache is created once, at the view size of the first draw, so the view must already
        // have a non-zero size by then.
        if (cacheCanvas == null || cacheBitmap == null) {
            destRect = new Rect(0, 0, getWidth(), getHeight());
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        // Until a selection exists only the base image view content is drawn; once it does,
        // setImages must have supplied sourceBitmap and sourceRect, which this branch reads.
        if (selectionRect != null) {
            if (previewBitmap != null) {
                canvas.drawBitmap(scaleToFit(previewBitmap), offsetX, offsetY,
                        null);
            }
            canvas.drawBitmap(sourceBitmap, sourceRect, destRect, null);
            // Clearing the cache each frame stops the previous selection position from leaving a
            // trail.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            cacheCanvas.drawRect(destRect, maskPaint);
            cacheCanvas.drawRect(selectionRect, borderPaint);
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }

    /**
     * 设置框选区域
     *
     * @param rect  框选区域
     * @param scale 图片比例 放大或者缩小
     */
    public void setSelectionRect(final Rect rect, final float scale) {
        // Example: rect (100,50,300,150) with scale 2 becomes (50,25,150,75); the int casts
        // truncate.
        this.selectionRect = new Rect((int) (rect.left / scale),
                (int) (rect.top / scale), (int) (rect.right / scale),
                (int) (rect.bottom / scale));
        invalidate();
    }

    /**
     * 画笔中的面板 移动 滑动触动监听器
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float touchX = event.getX();
        final float touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchState = 0;
                dragging = false;
                // A drag starts only when the press lands inside the selection, edges included.
                // A press before any selection is set starts no drag.
                if (selectionRect != null && touchX >= selectionRect.left
                        && touchX <= selectionRect.right
                        && touchY >= selectionRect.top
                        && touchY <= selectionRect.bottom) {
                    dragging = true;
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchState = 1;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if ((touchState == 0 || touchState == 2) && dragging) {
                    touchState = 2;
                    Rect rect = new Rect(
                            selectionRect.left + (int) (touchX - lastTouchX),
                            selectionRect.top + (int) (touchY - lastTouchY),
                            selectionRect.right + (int) (touchX - lastTouchX),
                            selectionRect.bottom + (int) (touchY - lastTouchY));

                    // A shifted rectangle is accepted only if it lies wholly inside the view; for
                    // a 100-pixel-wide view, (10,10,50,50) dragged +60 in x would reach right 110
                    // and the selection would stay put.
                    if (rect.left >= 0 && rect.right <= getWidth() && rect.top >= 0 && rect.bottom <= getHeight()) {
                        selectionRect = rect;
                        invalidate();
                    }
                    // The listener is called on every drag step, even a rejected one, and receives
                    // the selection in view pixels, not multiplied back by the scale.
                    if (zoomListener != null) {
                        zoomListener.onZoomRegionChanged(selectionRect);
                    }
                    // The reference point advances even after a rejection, so a rejected offset is
                    // not replayed on the next move.
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                }
                break;
            }
        }
        return true;
    }

    /**
     * 设置图片
     *
     * @param sourceBitmap  原图
     * @param previewBitmap 预览图
     * @param offsetX       x轴偏移
     * @param offsetY       y轴偏移
     * @param selectionRect 框选区域，
     * @param scale         图片比例 放大或者缩小
     */
    public void setImages(Bitmap sourceBitmap, Bitmap previewBitmap,
                          int offsetX, int offsetY, Rect selectionRect, float scale) {
        this.sourceBitmap = sourceBitmap;
        this.previewBitmap = previewBitmap;
        // Offsets use the same division as the selection, e.g. offsetX 40 with scale 2 places the
        // preview 20 pixels in.
        this.offsetX = (int) (offsetX / scale);
        this.offsetY = (int) (offsetY / scale);
        this.selectionRect = new Rect((int) (selectionRect.left / scale),
                (int) (selectionRect.top / scale),
                (int) (selectionRect.right / scale),
                (int) (selectionRect.bottom / scale));
        this.sourceRect = new Rect(0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight());
        invalidate();
    }

    /**
     * 图片缩放
     *
     * @param bitmap
     * @return
     */
    public Bitmap scaleToFit(final Bitmap bitmap) {
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        float scale;
        // Height is fitted only when the bitmap is portrait or square and proportionally taller
        // than the view; every other case fits width. E.g. a 200x100 view with a 100x400 bitmap
        // scales by 100/400 = 0.25 to 25x100, while a 400x100 bitmap scales by 0.5 to 200x50.
        if (srcHeight >= srcWidth && 1.0f * getHeight() / getWidth() < 1.0f
                * srcHeight / srcWidth) {
            scale = 1.0f * getHeight() / srcHeight;
        } else {
            scale = 1.0f * getWidth() / srcWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // A new scaled bitmap is created on each call, and onDraw calls this on every frame that
        // shows the preview.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth,
                srcHeight, matrix, true);
        return scaledBitmap;
    }

}
