/*
 * Plays text items that scroll from right to left over a clock of its own. prepare parses the
 * items on a worker thread and marks the view prepared on the main thread; after that, start or
 * resume runs a DanmakuHandler whose ticks update the shared timer and invalidate the view. Each
 * onDraw lays out every live item from that timer, gives each new item a row, and draws it through
 * resolveLayer. The view is also the items' MotionEngine: enable measures an item's text, and
 * getViewWidth gives the distance an item crosses. Calls must come in order: prepare, wait for the
 * prepared callback, then start; release is final.
 */
package com.ralberen.keyboard.view.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralberen.keyboard.core.BaseDanmakuParser;
import com.ralberen.keyboard.core.DanmakuCallbackData;
import com.ralberen.keyboard.core.DanmakuHandler;
import com.ralberen.keyboard.core.MotionEngine;
import com.ralberen.keyboard.core.MotionState;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuContext;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuFactory;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.Danmakus;

import java.util.List;

/**
 * Plays danmaku: each added item crosses the view from right to left over its duration, from its
 * start time on the view's own clock, in the first row where it does not run into the items
 * already on screen.
 */
public class DanmakuView extends View implements MotionEngine, DanmakuFactory.WidthSource {
    /**
     * Base size, scaled by context.scaleTextSize; it is used for items without a size of their own
     * and for sizing the rows.
     */
    private static final float DEFAULT_TEXT_SIZE = 25f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Synchronized, so the parse thread and addDanmaku can add items while onDraw walks a
     * snapshot.
     */
    private final Danmakus danmakus = new Danmakus();
    /**
     * Shared clock: every item gets it as owner, so an item's position comes from timer.timestamp.
     */
    private final DanmakuCallbackData timer = new DanmakuCallbackData();
    private final DanmakuHandler handler = new DanmakuHandler(timer, new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.updateTimer(timer);
            }
            // Each tick redraws the view at the new time.
            invalidate();
        }
    });
    private DanmakuHandler.Callback callback;
    private DanmakuContext context;
    private volatile boolean prepared;
    private boolean paused;
    private boolean released;
    /**
     * Kept from the last onDraw so resolveLayer can draw; while it is null, before the first draw,
     * nothing is drawn.
     */
    private Canvas canvas;
    /**
     * The tallest item measured so far; it only grows, so rows never shrink below it.
     */
    private float lineHeight;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DanmakuHandler.Callback callback) {
        this.callback = callback;
    }

    /** Parses the parser's items with the context on a worker thread, then tells the callback prepared(). */
    public void prepare(final BaseDanmakuParser parser, final DanmakuContext danmakuContext) {
        // A null context falls back to defaults; attach lets the context's release clear this
        // view's items.
        this.context = danmakuContext == null ? DanmakuContext.create() : danmakuContext;
        this.context.attach(danmakus);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null parser the view still becomes prepared, with no items.
                if (parser != null) {
                    parser.setConfig(context);
                    Danmakus parsed = parser.parse();
                    if (parsed != null) {
                        for (MotionState item : parsed.snapshot()) {
                            item.setOwner(timer);
                            danmakus.add(item);
                        }
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If release ran while parsing, the view never becomes prepared and the
                        // callback is not told.
                        if (released) {
                            return;
                        }
                        prepared = true;
                        if (callback != null) {
                            callback.prepared();
                        }
                    }
                });
            }
        }, "danmaku-prepare").start();
    }

    public void enableDrawingCache(boolean enable) {
        setDrawingCacheEnabled(enable);
    }

    public void start() {
        // Calls made before the prepared callback, or after release, are ignored.
        if (!prepared || released) {
            return;
        }
        paused = false;
        handler.start();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        handler.pause();
    }

    public void resume() {
        if (!prepared || released) {
            return;
        }
        paused = false;
        handler.start();
    }

    /** The view's clock in ms: the time it has been running. */
    public long getCurrentTimeData() {
        return timer.timestamp;
    }

    /** Adds an item; may be called from any thread. */
    public void addDanmaku(MotionState item) {
        if (item == null) {
            return;
        }
        item.setOwner(timer);
        danmakus.add(item);
    }

    public void release() {
        // Release cannot be undone: start and resume do nothing after it, and the cleared set
        // draws blank.
        released = true;
        prepared = false;
        handler.pause();
        danmakus.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // A snapshot lets the loop below remove items and lets other threads add items while it
        // runs.
        List<MotionState> items = danmakus.snapshot();
        if (items.isEmpty() || context == null) {
            return;
        }
        // rowRight holds the right edge of the rightmost item in each row, and rowFree holds the
        // latest ms at which an item of that row reaches the left edge; negative infinity marks an
        // empty row.
        int rows = rowCount();
        float[] rowRight = new float[rows];
        float[] rowFree = new float[rows];
        for (int i = 0; i < rows; i++) {
            rowRight[i] = Float.NEGATIVE_INFINITY;
            rowFree[i] = Float.NEGATIVE_INFINITY;
        }
        // The placed items are recorded first, so a new item sees every occupant of a row whatever
        // its place in the list; items whose row no longer fits the row count are placed again
        // below.
        for (MotionState item : items) {
            if (item instanceof DanmakuFactory.R2LDanmaku && !item.isTargetPassed()
                    && ((DanmakuFactory.R2LDanmaku) item).row >= 0 && ((DanmakuFactory.R2LDanmaku) item).row < rows) {
                DanmakuFactory.R2LDanmaku r2l = (DanmakuFactory.R2LDanmaku) item;
                r2l.onLayout(this, getWidth(), getHeight());
                rowRight[r2l.row] = Math.max(rowRight[r2l.row], r2l.x + item.measuredWidth);
                rowFree[r2l.row] = Math.max(rowFree[r2l.row], leftAfter(r2l, r2l.x + item.measuredWidth));
            }
        }
        int shown = 0;
        boolean removed = false;
        for (MotionState item : items) {
            // Finished items leave the set for good; the flag lets drawingFinished fire on the
            // frame that empties it.
            if (item.isTargetReached()) {
                danmakus.remove(item);
                removed = true;
                continue;
            }
            if (item.isTargetPassed()) {
                continue;
            }
            // Once the cap is reached, the remaining items in list order are not drawn this frame.
            if (context.maxDanmakuInScreen > 0 && shown >= context.maxDanmakuInScreen) {
                break;
            }
            if (!item.isReady()) {
                // Measures an item once, before layout, because onLayout and pickRow need
                // measuredWidth.
                item.enable(this, false);
            }
            if (item instanceof DanmakuFactory.R2LDanmaku) {
                DanmakuFactory.R2LDanmaku r2l = (DanmakuFactory.R2LDanmaku) item;
                r2l.onLayout(this, getWidth(), getHeight());
                if (r2l.row < 0 || r2l.row >= rows) {
                    // Example: with rowHeight 35, row 2 gives y = 70, the top of the text.
                    r2l.row = pickRow(rowRight, rowFree, leftAfter(r2l, r2l.x));
                    r2l.y = r2l.row * rowHeight();
                }
                // Updated at once, so the next new item in this frame sees this one.
                rowRight[r2l.row] = Math.max(rowRight[r2l.row], r2l.x + item.measuredWidth);
                rowFree[r2l.row] = Math.max(rowFree[r2l.row], leftAfter(r2l, r2l.x + item.measuredWidth));
            }
            resolveLayer(item);
            shown++;
            // danmakuShown fires once per item, on the first frame that draws it.
            if (!item.isVisible()) {
                item.setVisible(true);
                if (callback != null) {
                    callback.danmakuShown(item);
                }
            }
        }
        if (removed && danmakus.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
    }

    private float rowHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float spacing = context.danmakuMargin * context.lineSpacing;
        // The tallest of lineHeight and the current font height, plus margin times lineSpacing,
        // and at least 1 so rowCount never divides by zero. Example: a font height of 30, a margin
        // of 10 and a spacing of 0.5 give 35.
        return Math.max(1f, Math.max(lineHeight, metrics.descent - metrics.ascent) + spacing);
    }

    private int rowCount() {
        // Sets the paint size first, because rowHeight reads the paint's font metrics. Example: a
        // height of 100 and a rowHeight of 35 give 2 rows; maxLines 1 gives 1; a height of 0 still
        // gives 1.
        paint.setTextSize(DEFAULT_TEXT_SIZE * context.scaleTextSize);
        int fit = Math.max(1, (int) (getHeight() / rowHeight()));
        return context.maxLines > 0 ? Math.min(fit, context.maxLines) : fit;
    }

    /** The ms until an item's point now at pos reaches the left edge (each item crosses in its duration). */
    private float leftAfter(MotionState item, float pos) {
        // An item moves getWidth() + measuredWidth px in its duration. Example: width 1000, item
        // width 200, duration 3800 and pos 600 give 600 * 3800 / 1200 = 1900 ms.
        return pos * item.getDuration() / (getWidth() + item.measuredWidth);
    }

    /**
     * The first row whose items have fully entered the view and have all left it before a new item
     * that reaches the left edge in reachLeft ms can catch them, else the row that empties first.
     */
    private int pickRow(float[] rowRight, float[] rowFree, float reachLeft) {
        int best = 0;
        for (int i = 0; i < rowRight.length; i++) {
            // An empty row always passes this test, so it is taken before any occupied row that
            // comes after it.
            if (rowRight[i] + context.danmakuMargin < getWidth() && rowFree[i] <= reachLeft) {
                return i;
            }
            // If no row is clear, the fallback is the row whose last item reaches the left edge
            // earliest.
            if (rowFree[i] < rowFree[best]) {
                best = i;
            }
        }
        return best;
    }

    private void applyPaint(MotionState item) {
        float size = item.textSize > 0 ? item.textSize : DEFAULT_TEXT_SIZE;
        paint.setTextSize(size * context.scaleTextSize);
        int color = item.textColor == 0 ? Color.WHITE : item.textColor;
        // setColor also sets alpha, so setAlpha must follow it. Example: colour alpha 255 and
        // opacity alpha 128 give (255 * 128) / 255 = 128.
        int alpha = Color.alpha(color) * Color.alpha(context.opacity) / 255;
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    @Override
    public float getViewWidth() {
        return getWidth();
    }

    @Override
    public void enable(MotionState item, boolean fromWorkerThread) {
        applyPaint(item);
        // A null label is measured as empty, with width 0.
        String text = item.label == null ? "" : item.label;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        item.measuredWidth = paint.measureText(text);
        item.measuredHeight = metrics.descent - metrics.ascent;
        lineHeight = Math.max(lineHeight, item.measuredHeight);
    }

    @Override
    public void disable(MotionState item, boolean fromWorkerThread) {
        applyPaint(item);
    }

    @Override
    public int resolveLayer(MotionState item) {
        // Returns 0 when nothing is drawn (no canvas yet, an empty label, or another item type)
        // and 1 when the item is drawn.
        if (canvas == null || TextUtils.isEmpty(item.label) || !(item instanceof DanmakuFactory.R2LDanmaku)) {
            return 0;
        }
        DanmakuFactory.R2LDanmaku r2l = (DanmakuFactory.R2LDanmaku) item;
        applyPaint(item);
        // The ascent is negative, so subtracting it moves the baseline down until the text's top
        // sits at the row's y.
        canvas.drawText(item.label, r2l.x, r2l.y - paint.getFontMetrics().ascent, paint);
        return 1;
    }
}
