/*
 * Stand-in for com.opensource.svgaplayer.SVGAImageView of SVGAPlayer-Android (not served by Maven
 * Central). It plays nothing: starting an animation that has its video item reports done
 * (SVGACallback.onFinished) on the main thread; pausing reports onPause.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private boolean animating;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            animating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Plays the video item (nothing to draw): it is done at once. Without a video item, no-op. */
    public void startAnimation() {
        if (videoItem == null || animating) {
            return;
        }
        animating = true;
        mainHandler.post(finishRunnable);
    }

    public void stepToFrame(int frame, boolean andPlay) {
        if (andPlay) {
            startAnimation();
        }
    }

    public void pauseAnimation() {
        stopAnimation();
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        animating = false;
        mainHandler.removeCallbacks(finishRunnable);
    }

    /** Drops the video item. */
    public void clear() {
        stopAnimation();
        videoItem = null;
    }
}
