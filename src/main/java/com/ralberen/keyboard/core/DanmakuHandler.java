package com.ralberen.keyboard.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Runs a danmaku view's clock on the main thread: while started it advances the clock every frame,
 * tells the callback and asks the view to redraw.
 */
public class DanmakuHandler extends Handler {
    private static final int MSG_FRAME = 1;
    private static final long FRAME_MS = 16L;

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuCallbackData timer);

        void danmakuShown(MotionState danmaku);

        void drawingFinished();
    }

    private final DanmakuCallbackData timer;
    private final Runnable frameListener;
    private long baseTime;
    private boolean running;

    /** frameListener is run on each frame after the clock moves on (the view redraws there). */
    public DanmakuHandler(DanmakuCallbackData timer, Runnable frameListener) {
        super(Looper.getMainLooper());
        this.timer = timer;
        this.frameListener = frameListener;
    }

    /** Starts or resumes the clock from where it stopped. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        baseTime = SystemClock.uptimeMillis() - timer.timestamp;
        sendEmptyMessage(MSG_FRAME);
    }

    /** Stops the clock where it is. */
    public void pause() {
        running = false;
        removeMessages(MSG_FRAME);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_FRAME || !running) {
            return;
        }
        timer.timestamp = SystemClock.uptimeMillis() - baseTime;
        frameListener.run();
        sendEmptyMessageDelayed(MSG_FRAME, FRAME_MS);
    }
}
