package com.ralberen.keyboard.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * A timer that ticks on the main thread once per period. start(listener) counts up and reports
 * the periods elapsed; start(count, listener) counts down from count to 0.
 */
public class TickTimer {

    public interface Listener {
        /** Counting down: the periods left (the last call has 0). */
        void onTick(long remaining);

        /** Counting up: the periods elapsed and the ms since the start. */
        void onElapsed(long duration, long millis);
    }

    private final long periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public TickTimer(long period, TimeUnit unit) {
        this.periodMillis = unit.toMillis(period);
    }

    public void start(final Listener listener) {
        stop();
        final long startTime = SystemClock.elapsedRealtime();
        tick = new Runnable() {
            long count = 0;

            @Override
            public void run() {
                count++;
                listener.onElapsed(count, SystemClock.elapsedRealtime() - startTime);
                if (tick == this) {
                    handler.postDelayed(this, periodMillis);
                }
            }
        };
        handler.postDelayed(tick, periodMillis);
    }

    public void start(final long count, final Listener listener) {
        stop();
        tick = new Runnable() {
            long remaining = count;

            @Override
            public void run() {
                listener.onTick(remaining);
                remaining--;
                if (remaining >= 0 && tick == this) {
                    handler.postDelayed(this, periodMillis);
                }
            }
        };
        handler.post(tick);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
