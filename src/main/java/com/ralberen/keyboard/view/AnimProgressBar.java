/*
 * Progress bar that fills from its current value to max over a fixed 1500 ms, and can resume that
 * fill when it is attached again. animateFrom stores the start time and the position it was
 * started for as view tags. onAttachedToWindow resumes only when those tags still match the
 * position last given to setPosition and the time has not run out.
 */
package com.ralberen.keyboard.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralberen.keyboard.R;

public class AnimProgressBar extends ProgressBar {

    /**
     * Static, so every instance shares the same 1500 ms fill time.
     */
    private static long duration = 1500;
    private ObjectAnimator animator;

    public AnimProgressBar(Context context) {
        super(context);
    }

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object startDurationFlag = getTag(R.id.tag_progress_bar_start_duration);
        Object startPositionFlag = getTag(R.id.tag_progress_bar_start_position);
        Object currentPositionFlag = getTag(R.id.tag_progress_bar_position);
        // Resume only when the start-time tag is a number, both position tags are Integers and
        // they are equal, meaning the bar is showing the same item it was started for.
        if (!(startDurationFlag instanceof Long || startDurationFlag instanceof Integer)
                || !(startPositionFlag instanceof Integer) || !(currentPositionFlag instanceof Integer)
                || ((Integer) startPositionFlag).intValue() != ((Integer) currentPositionFlag).intValue()) {
            return;
        }

        long start = (Long) startDurationFlag;
        long cost = System.currentTimeMillis() - start;
        // Example: started 600 ms ago gives progress 600 * max / 1500, which is 40% of max, and
        // the rest animates over 900 ms; once 1500 ms have passed there is nothing to resume.
        if (start <= 0 || cost >= duration) {
            return;
        }
        setProgress((int) (cost * getMax() / duration));
        animateFrom(start);
    }

    public long getDuration() {
        return duration;
    }

    public AnimProgressBar startProgressAnimation() {
        return animateFrom(0);
    }

    /**
     * A start of 0 or less means a fresh fill from zero; a positive start resumes from the elapsed
     * fraction. A call is ignored while an animation is running or after the time has run out.
     */
    private AnimProgressBar animateFrom(long start) {
        double cost = 0;
        if (start > 0) {
            cost = System.currentTimeMillis() - start;
        }
        if ((animator != null && animator.isRunning()) || cost > duration) {
            return this;
        }
        if (animator == null) {
            animator = new ObjectAnimator();
        }

        // Replaces the animator created above, animating progress from the elapsed share of max up
        // to max over the remaining time.
        animator = ObjectAnimator.ofInt(this, "progress", (int) ((cost) / duration * getMax()), getMax());
        animator.setDuration((long) (duration - cost));
        animator.start();
        // A fresh start records the current time; a resumed one keeps the original start, so
        // repeated reattaches do not reset the clock.
        setTag(R.id.tag_progress_bar_start_duration, start <= 0 ? System.currentTimeMillis() : start);
        Object startPosition = getTag(R.id.tag_progress_bar_position);
        if (startPosition instanceof Integer) {
            setTag(R.id.tag_progress_bar_start_position, startPosition);
        }
        return this;
    }

    public void setPosition(int position) {
        setTag(R.id.tag_progress_bar_position, position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the animator is dropped; the tags stay, so a later attach can resume.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

}
