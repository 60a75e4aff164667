/*
 * Runs a DanmakuView at 400 by 200 and feeds it right-to-left scrolling lines. It steps time in 16
 * ms frames for four seconds and draws each frame to an offscreen canvas. On any frame where two
 * lines share a row and both are visible, the following line's left edge must not pass the leading
 * line's right edge. One test adds a long line a second after a short one. The other adds the
 * short line first but moves its start time after the long line's.
 */
package com.ralberen.keyboard.view.danmaku.ui.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuContext;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuFactory;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuFactory.R2LDanmaku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** A line that moves faster than the line before it on a row never runs into it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmakuViewTest {

    /**
     * Starts the item at the view's current time; callers may move the start later afterwards.
     */
    private static R2LDanmaku add(DanmakuView view, DanmakuContext context, String text) {
        R2LDanmaku item = (R2LDanmaku) context.getDanmakuFactory().createDanmaku(DanmakuFactory.TYPE_SCROLL_RL);
        item.label = text;
        item.textSize = 40f;
        item.setStartTime(view.getCurrentTimeData());
        view.addDanmaku(item);
        return item;
    }

    /**
     * Preparation finishes later, so the loop sleeps and drains the main looper until the view
     * reports it is prepared, and only then starts it.
     */
    private static DanmakuView started(DanmakuContext context) throws Exception {
        DanmakuView view = new DanmakuView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        view.prepare(null, context);
        while (!view.isPrepared()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.start();
        return view;
    }

    @Test
    public void aLongerLineNeverReachesTheShorterLineBeforeIt() throws Exception {
        DanmakuContext context = DanmakuContext.create().setMaxLines(-1, 3f).setDanmakuMargin(1f);
        DanmakuView view = started(context);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        R2LDanmaku first = add(view, context, "go");
        R2LDanmaku second = null;
        // Steps from 0 to 3984 ms in 16 ms frames: 250 frames, covering four seconds.
        for (int ms = 0; ms < 4000; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
            // At the first frame at or after 1000 ms the long line is added; later frames only
            // check it.
            if (ms >= 1000 && second == null) {
                second = add(view, context, "see you at eight tonight");
            } else if (second != null && second.row == first.row && second.x < 400 && first.x + first.measuredWidth > 0) {
                // The check runs only while both lines share a row, the second has entered the 400
                // px width and the first has not fully left. A longer, faster line must never
                // close the gap in that window.
                assertTrue("at " + ms + " ms: " + second.x + " over " + (first.x + first.measuredWidth),
                        second.x >= first.x + first.measuredWidth);
            }
        }
    }

    @Test
    public void aLineAddedEarlierThatStartsLaterNeverRunsIntoALaterOne() throws Exception {
        DanmakuContext context = DanmakuContext.create().setMaxLines(-1, 3f).setDanmakuMargin(1f);
        DanmakuView view = started(context);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        R2LDanmaku later = add(view, context, "go");
        later.setStartTime(view.getCurrentTimeData() + 500);
        R2LDanmaku earlier = add(view, context, "see you at eight tonight");
        for (int ms = 0; ms < 4000; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
            // The row test waits until the later line has a non-negative row, then applies the
            // same overlap rule as the first test.
            if (later.row >= 0 && later.row == earlier.row && later.x < 400 && earlier.x + earlier.measuredWidth > 0) {
                assertTrue("at " + ms + " ms: " + later.x + " over " + (earlier.x + earlier.measuredWidth),
                        later.x >= earlier.x + earlier.measuredWidth);
            }
        }
    }
}
