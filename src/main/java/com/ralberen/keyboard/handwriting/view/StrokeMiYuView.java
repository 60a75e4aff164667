/*
 * Captures touch input on a transparent TextView and draws handwriting over its text in one of two
 * modes. In plain mode, touch samples are chained into quadratic curves on a Path, and each
 * finished path is kept as a DrawnStroke with its own color and bounds for onDraw to replay. In
 * brush mode, samples also become StrokePoints whose pressure field holds a width derived from
 * finger speed, and a tinted point bitmap is stamped along each segment. With overFade on, each
 * finished stroke ages the last thirteen strokes, by alpha in plain mode or by fade-bitmap index
 * in brush mode. Touch start, move and end are forwarded to an optional gesture listener, with a
 * null overlay.
 */
package com.ralberen.keyboard.handwriting.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.core.BitmapUtils;
import com.ralberen.keyboard.core.StrokePoint;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StrokeMiYuView extends TextView {

    /**
     * Area repainted after a touch event: the current path bounds plus a margin, later unioned
     * with the bounds of any strokes that were faded.
     */
    private Rect dirtyRect = new Rect();

    /**
     * Last smoothed brush width. It starts at maxWidth and carries over between strokes, because
     * neither ACTION_DOWN nor clearStrokes resets it.
     */
    private float currentWidth;

    private Bitmap pointBitmap;

    private List<Bitmap> fadeBitmaps = new ArrayList<>();

    /**
     * Alpha masks indexed by stroke age, newest first. ANDing one with an opaque color keeps the
     * RGB and takes the alpha from the mask, so index 0 stays opaque and index 12 is fully
     * transparent; the 13 entries match the 13-stroke window in fadeRecentStrokes.
     */
    private int[] fadeColors = new int[]{0xFFFFFFFF, 0xCCFFFFFF, 0xBBFFFFFF,
            0x99FFFFFF, 0x55FFFFFF, 0x44FFFFFF, 0x39FFFFFF, 0x22FFFFFF, 0x17FFFFFF,
            0x11FFFFFF, 0x09FFFFFF, 0x05FFFFFF, 0x00FFFFFF};


    private Paint strokePaint;

    private Path currentPath = new Path();
    private RectF pathBounds = new RectF();
    private int touchX, touchY;
    private Stroke currentStroke = new Stroke();
    /**
     * End of the last quad segment, a midpoint between two samples, where the next curve begins so
     * the chain stays continuous.
     */
    private int quadStartX;
    private int quadStartY;
    private GestureOverlayView.OnGestureListener gestureListener;

    List<DrawnStroke> strokes = new ArrayList<DrawnStroke>();

    /**
     * A copy of currentStroke is appended on every ACTION_UP, in either mode.
     */
    List<Stroke> strokeHistory = new ArrayList<Stroke>();

    private int strokeWidth = DrawableUtils.dp2px(3.0F);
    private int strokeColor = 0xFFFF0000;

    private boolean overFade = false;
    /**
     * Ceiling for the brush width and its starting value.
     */
    private int maxWidth = DrawableUtils.dp2px(10.0F);
    private boolean brushPen = false;

    public StrokeMiYuView(Context context) {
        super(context);
        init(context);
    }

    public StrokeMiYuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        setBackgroundColor(Color.TRANSPARENT);

        currentWidth = maxWidth;
        pointBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_handwriting_point);
        pointBitmap = BitmapUtils.tint(pointBitmap, strokeColor);
        // Pen type 1 selects brush mode.
        brushPen = HandwriteManager.getPenType() == 1;

        rebuildFadeBitmaps();
    }

    /**
     * Resets all stored ink and redraws the whole view; currentWidth is left as it is.
     */
    public void clearStrokes() {
        currentPath.reset();
        strokes.clear();
        dirtyRect.setEmpty();
        currentStroke = new Stroke();
        strokeHistory.clear();
        invalidate();
    }

    /**
     * Hides the ink of the finished strokes.
     */
    public void fadeOut() {
        clearStrokes();
    }

    public void clearCurrentPath() {
        // Swaps in an empty path without invalidating, so the old curve stays on screen until the
        // next draw.
        currentPath = new Path();
    }


    /**
     * Only brush mode rebuilds bitmaps. Strokes that were already faded keep their fade values.
     */
    public void setOverFade(boolean yes) {
        overFade = yes;
        rebuildFadeBitmaps();
    }

    public void setBrushPen(boolean brushPen) {
        this.brushPen = brushPen;
        rebuildFadeBitmaps();
    }

    /**
     * Also sets the dirty-rect margin, which is twice this width.
     */
    public void setGestureStrokeWidth(int width) {
        this.strokeWidth = width;
        if (null != strokePaint) {
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    public void setFadeOffset(long fadeOffset) {
    }

    /**
     * The new color applies to strokes finished after this call and to the live path. In brush
     * mode the point bitmap is tinted again.
     */
    public void setGestureColor(int color) {
        this.strokeColor = color;
        rebuildFadeBitmaps();
    }

    public void setGestureListener(GestureOverlayView.OnGestureListener listener) {
        gestureListener = listener;
    }

    public void clearGestureListener() {
        gestureListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    /**
     * Ignores the text and the spec mode, and takes exactly the sizes the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure Width
        int width = measureWidth(widthMeasureSpec);
        // Measure Height
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    private int measureWidth(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }

    private int measureHeight(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The TextView content is drawn first, so the ink lies on top of it.
        super.onDraw(canvas);

        if (brushPen) {
            if (!StringUtils.isEmpty(strokeHistory)) {
                for (int i = 0; i < strokeHistory.size(); i++) {
                    drawStroke(canvas, strokeHistory.get(i));
                }
            }

            drawStroke(canvas, currentStroke);
        } else {
            final Rect dirtyRect = canvas.getClipBounds();
            for (int i = 0; i < strokes.size(); i++) {
                final DrawnStroke stroke = strokes.get(i);
                // Strokes outside the clip still reach drawPath, but the canvas clips them, so
                // whatever color the paint holds for them never shows.
                if (Rect.intersects(dirtyRect, stroke.bounds)) {
                    strokePaint.setColor(stroke.color);
                }
                canvas.drawPath(stroke.path, strokePaint);
            }

            // Draw the current stroke.
            strokePaint.setColor(strokeColor);
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    /**
     * 绘制字迹
     */
    private void drawStroke(Canvas canvas, Stroke stroke) {
        if (null == stroke) {
            return;
        }
        // Draws each pair of consecutive points. A stroke with fewer than two points, such as a
        // tap with no move history, leaves no brush ink.
        for (int i = 0; i < stroke.points.size() - 1; i++) {

            StrokePoint startPoint = stroke.getPoint(i);
            StrokePoint endPoint = stroke.getPoint(i + 1);
            if (null == startPoint || null == endPoint) {
                continue;
            }
            // In brush mode the pressure field carries a pixel width set by addStrokePoint, not a
            // real pressure.
            float startWidth = startPoint.getPressure();
            float endWidth = endPoint.getPressure();

            drawSegment(canvas, startPoint.getX(),
                    startPoint.getY(), startWidth, endPoint.getX(),
                    endPoint.getY(), endWidth, stroke.getWidth());
        }

    }

    // Stamps the point bitmap along the segment, interpolating position and size.
    private void drawSegment(Canvas canvas, float x0, float y0, float start_w,
                             float x1, float y1, float end_w, int width) {
        // One stamp per pixel of length, plus one. For example, (0,0) to (3,4) gives 6 stamps at
        // sixths of the way; the last stops short of the end point, which the next segment's first
        // stamp covers.
        int steps = (int) Math.hypot(x0 - x1, y0 - y1) + 1;
        // A zero start width is replaced by the end width, so the segment does not grow from
        // nothing.
        if (start_w == 0) start_w = end_w;
        double x = x0;
        double y = y0;
        double w = start_w;
        double step_x = (x1 - x0) / (float) steps;
        double step_y = (y1 - y0) / (float) steps;
        double step_w = (end_w - start_w) / (float) steps;

        Bitmap bitmap = pointBitmap;
        // The stroke's width field is its fade age. Ages at or beyond the list size use the last,
        // most faded bitmap; with 9 bitmaps, ages 9 to 12 share it.
        if (overFade) {
            if (!StringUtils.isEmpty(fadeBitmaps)) {
                if (fadeBitmaps.size() > width) {
                    bitmap = fadeBitmaps.get(width);
                } else {
                    bitmap = fadeBitmaps.get(fadeBitmaps.size() - 1);
                }
            }
        }

        if (bitmap != null) {

            for (int j = 0; j < steps; j++) {
                int w0 = bitmap.getWidth();
                int h = bitmap.getHeight();
                Rect rect0 = new Rect(0, 0, w0, h);
                double wp = bitmap.getWidth() / 2;
                double hp = bitmap.getHeight() / 2;
                double wp1 = bitmap.getWidth() / 2;
                double w20 = bitmap.getWidth();
                double h2 = bitmap.getHeight();
                double hp1 = bitmap.getHeight() / 2;
                // Each stamp is w pixels tall and scaled to keep the bitmap's aspect ratio. It is
                // offset by half the bitmap's own size, not half the scaled size. For a 20x20
                // bitmap with w=15 at (100,100), the stamp covers (90,90)-(105,105).
                Rect rect1 = new Rect((int) (x - wp), (int) (y - hp),
                        (int) (x - wp1 + w20 * w / h2), (int) (y - hp1 + w));
                canvas.drawBitmap(bitmap, rect0, rect1, strokePaint);

                x = x + step_x;
                y = y + step_y;
                w = w + step_w;
            }
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            quadStartX = touchX;
            quadStartY = touchY;
            // A fresh Path is used rather than a reset, because the previous Path object is still
            // held by the last DrawnStroke.
            currentPath = new Path();
            currentPath.moveTo(touchX, touchY);

            if (brushPen) {
                currentStroke = new Stroke();
                currentStroke.addPoint(new StrokePoint(touchX, touchY));
            }
            // draw a point
            addQuadSegment(touchX, touchY, touchX + 2, touchY + 2);

            invalidate();

            if (null != gestureListener) {
                gestureListener.onGestureStarted(null, event);
            }

            // Returns early with a full invalidate, so the dirty-rect logic below runs only for
            // later events.
            return true;
        } else {
            // Batched samples are replayed in order, each extending the path and adding a brush
            // point at the midpoint from the previous sample. The event's current position extends
            // only the path.
            int N = event.getHistorySize();
            for (int i = 0; i < N; i++) {
                int x = (int) event.getHistoricalX(i);
                int y = (int) event.getHistoricalY(i);
                addQuadSegment(touchX, touchY, x, y);
                addStrokePoint(touchX, touchY, x, y);
                touchX = x;
                touchY = y;
            }

            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            addQuadSegment(touchX, touchY, eventX, eventY);

            touchX = eventX;
            touchY = eventY;
        }

        // Margin example: a path left edge of 50 with strokeWidth 9 gives a dirty left edge of 32.
        if (action == MotionEvent.ACTION_MOVE) {
            // Inflate the path bounds by twice the stroke width.
            currentPath.computeBounds(pathBounds, true);
            final RectF bounds = pathBounds;
            dirtyRect.set((int) bounds.left - strokeWidth * 2, (int) bounds.top
                    - strokeWidth * 2, (int) bounds.right + strokeWidth * 2,
                    (int) bounds.bottom + strokeWidth * 2);
            if (null != gestureListener) {
                gestureListener.onGesture(null, event);
            }

        } else if (action == MotionEvent.ACTION_UP) {
            // Update the rectangle to redraw.
            currentPath.computeBounds(pathBounds, true);
            final RectF bounds = pathBounds;
            dirtyRect.set((int) bounds.left - strokeWidth * 2, (int) bounds.top
                    - strokeWidth * 2, (int) bounds.right + strokeWidth * 2,
                    (int) bounds.bottom + strokeWidth * 2);

            // Add this joint to the gesture.
            final DrawnStroke stroke = new DrawnStroke(currentPath, dirtyRect);
            strokes.add(stroke);

            // The copy gets its own point list but shares the StrokePoint objects.
            strokeHistory.add(currentStroke.copy());
            if (overFade)
                fadeRecentStrokes();
            // Finish the touch handling.
            touchX = -1;
            touchY = 0;
            if (null != gestureListener) {
                gestureListener.onGestureEnded(null, event);
            }
        }

        invalidate(dirtyRect);
        return true;
    }

    /**
     * Gives the newest stroke age 0 and each older one the next age, stopping at the 13th. With 20
     * strokes, indices 19 down to 7 get ages 0 to 12. Older strokes keep the value they got at age
     * 12.
     */
    private void fadeRecentStrokes() {
        int begin, end;
        if (brushPen) {
            end = strokeHistory.size() - 1;
            begin = strokeHistory.size() - 13;
            if (begin < 0) {
                begin = 0;
            }

            for (int i = end, j = 0; i >= begin; i--, j++) {
                Stroke stroke = strokeHistory.get(i);
                // In brush mode the age is stored as the width and turned into a fade bitmap at
                // draw time.
                stroke.setWidth(j);
            }
        } else {
            int color;
            end = strokes.size() - 1;
            begin = strokes.size() - 13;

            if (begin < 0) {
                begin = 0;
            }

            for (int i = end, j = 0; i >= begin; i--, j++) {
                DrawnStroke stroke = strokes.get(i);
                // The color is forced opaque before masking, so fading repeatedly starts from the
                // same base. For example, red 0xFFFF0000 at age 3 becomes 0x99FF0000.
                color = stroke.color | 0xFF000000;
                stroke.color = color & this.fadeColors[j];
                // Faded strokes lie outside the current path, so their bounds join the repaint
                // area.
                dirtyRect.union(stroke.bounds);
            }
        }
    }

    private void addStrokePoint(int x0, int y0, int x1, int y1) {
        if (brushPen && currentStroke != null) {

            StrokePoint point = new StrokePoint((x0 + x1) / 2,
                    (y0 + y1) / 2);

            // The target width falls with the distance between samples: 0 px gives maxWidth, 50 px
            // gives about 0.37 of it.
            float width = (float) (maxWidth * Math.exp(-Math.hypot(x1 - x0, y1 - y0) / 50));
            // Blends 70% of the previous width with 30% of the target. With maxWidth 30 and a 20
            // px step from 30, the target is about 20.1 and the result about 27.0, which is
            // accepted.
            width = 0.7f * currentWidth + 0.3f * width;
            // Results at or above maxWidth, or at or below 60% of it, are rejected and the
            // previous width is kept, so the width changes only inside that band.
            if (width >= maxWidth || width <= maxWidth * 0.6f)
                width = currentWidth;

            point.setPressure(width);
            currentWidth = width;
            currentStroke.addPoint(point);
        }
    }

    private void addQuadSegment(int x0, int y0, int x1, int y1) {
        currentPath.moveTo(quadStartX, quadStartY);
        // The previous sample is the control point and the curve ends at the midpoint to the new
        // sample. Starting at the last midpoint joins the curves smoothly, even though moveTo
        // begins a new contour each time.
        currentPath.quadTo((x0), (y0), (x0 + x1) / 2, (y0 + y1) / 2);
        quadStartX = (x0 + x1) / 2;
        quadStartY = (y0 + y1) / 2;
    }

    /**
     * Represents a drawn stroke, which can be rendered each time the surface
     * view is refreshed.
     */
    class DrawnStroke {
        @SuppressWarnings("hiding")
        Path path;

        @SuppressWarnings("hiding")
        Rect bounds;

        @SuppressWarnings("hiding")
        int color;

        public DrawnStroke(Path path, Rect r) {
            this.path = path;
            this.bounds = new Rect(r);
            // Captures the color at creation time, and fading changes it later.
            color = strokeColor;
        }

        public DrawnStroke(Path path, int left, int top, int right, int bottom) {
            this.path = path;
            this.bounds = new Rect(left, top, right, bottom);
        }
    }

    class Stroke implements Cloneable {

        /**
         * Holds the fade age used by drawSegment, not a pixel width.
         */
        int width;
        ArrayList<StrokePoint> points;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public Stroke() {
            points = new ArrayList<StrokePoint>();
        }

        /**
         * Returns null for an out-of-range index, and drawStroke skips such pairs.
         */
        public StrokePoint getPoint(int index) {
            if (null != points && points.size() > index) {
                return points.get(index);
            } else {
                return null;
            }
        }

        public void addPoint(StrokePoint point) {
            if (point == null) {
                return;
            }
            if (points == null) {
                points = new ArrayList<StrokePoint>();
            }
            points.add(point);
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        protected Stroke copy() {
            Stroke stroke = new Stroke();
            stroke.setWidth(width);
            stroke.points = (ArrayList<StrokePoint>) this.points.clone();
            return stroke;
        }
    }

    /**
     * Since strokeHistory grows on every ACTION_UP, this is true after any completed touch until
     * clearStrokes.
     */
    public boolean hasStrokes() {
        return !strokes.isEmpty() || !strokeHistory.isEmpty();
    }

    /**
     * Has no effect in plain mode. With overFade on, it builds 9 bitmaps from masks 4 to 12, so
     * even an age-0 brush stroke is drawn with the 0x55 alpha mask. When overFade is off, the old
     * list is kept but drawSegment ignores it.
     */
    private void rebuildFadeBitmaps() {

        if (brushPen) {
            pointBitmap = BitmapUtils.tint(pointBitmap, strokeColor);
            if (overFade) {
                fadeBitmaps.clear();
                for (int i = 4; i < fadeColors.length; i++) {
                    int color = strokeColor | 0xFF000000;
                    color = color & fadeColors[i];
                    fadeBitmaps.add(BitmapUtils.tint(pointBitmap, color));
                }
            }
        }
    }

}
