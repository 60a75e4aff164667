/*
 * Image view that can reveal its content through a growing circular clip. A ValueAnimator counts
 * an int radius from 0 up to the value given to setRadius; each update stores that radius and
 * redraws. When the animation is enabled, onDraw clips to a circle of that radius around the point
 * set by setCenter. Callers set the center and radius, enable the animation and call startReveal;
 * the end listener hears when the animator ends, including through finishReveal.
 */
package com.ralberen.keyboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleRevelImageView extends AppCompatImageView {

    private Path clipPath;
    private int centerX;
    private int centerY;
    /**
     * The current clip radius, written by the animator's update listener.
     */
    private int radius;

    private ValueAnimator animator;
    private AnimatorEndListener animatorEndListener;
    private boolean animEnabled;
    private long duration;

    public CircleRevelImageView(Context context) {
        super(context);
        initAnimator();
    }

    public CircleRevelImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public CircleRevelImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    private void initAnimator() {
        animator = new ValueAnimator();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (animatorEndListener != null) {
                    animatorEndListener.onRevealEnd();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The cast holds because setRadius feeds the animator int values.
                radius = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        // 1000 ms applies until setDuration is called.
        animator.setDuration(1000);
        clipPath = new Path();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With animation disabled there is no clip, so the full image shows.
        if (animEnabled) {
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    public void setEnableAnim(boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        animator.setDuration(duration);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * Changes only the field and does not redraw, so it takes effect at the next draw.
     */
    public void resetRadius() {
        radius = 0;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Sets the animation target from 0 to radius; the current clip radius is unchanged until the
     * animator runs.
     */
    public void setRadius(int radius) {
        animator.setIntValues(0, radius);
    }

    public void setAnimatorEndListener(AnimatorEndListener animatorEndListener) {
        this.animatorEndListener = animatorEndListener;
    }

    public void startReveal() {
        animator.start();
    }

    /**
     * end() jumps to the final value, so the full circle is drawn and the end listener fires;
     * nothing happens if the reveal was never started.
     */
    public void finishReveal() {
        if (animator.isStarted()) {
            animator.end();
        }
    }

    public interface AnimatorEndListener {
        void onRevealEnd();
    }
}
