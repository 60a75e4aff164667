/*
 * Glide animation factory. It returns no animation for images served from the memory cache, and
 * otherwise a DrawableCrossFadeViewAnimation that wraps an inner animation and uses the given
 * duration. The inner animation comes from an AnimationFactory built from one of three sources: a
 * transparent-to-opaque alpha fade, an animation resource id, or a supplied Animation. There is
 * one cross-fade for the first-resource case and one for the other case; each is created on first
 * use and reused by every later build call.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bumptech.glide.request.animation.DrawableCrossFadeViewAnimation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.GlideAnimationFactory;
import com.bumptech.glide.request.animation.NoAnimation;

/**
 * <Pre>
 * 渐变动画工厂类
 * </Pre>
 */
public class FadeTransitionFactory<T extends Drawable> implements GlideAnimationFactory<T> {
    /**
     * Duration in milliseconds, used by the no-argument constructor.
     */
    private static final int DEFAULT_DURATION = 300;

    private final AnimationFactory<T> animationFactory;
    private final int duration;

    /**
     * Cached wrapper for the first-resource case. cachedFade holds the wrapper for the other case.
     */
    private DrawableCrossFadeViewAnimation<T> cachedCrossFade;
    private DrawableCrossFadeViewAnimation<T> cachedFade;

    public FadeTransitionFactory() {
        this(DEFAULT_DURATION);
    }

    public FadeTransitionFactory(int duration) {
        this(new AnimationFactory<T>(new FadeAnimationFactory(duration)), duration);
    }

    public FadeTransitionFactory(Context context, int animationId, int duration) {
        this(new AnimationFactory<T>(context, animationId), duration);
    }

    public FadeTransitionFactory(Animation animation, int duration) {
        this(new AnimationFactory<T>(animation), duration);
    }

    FadeTransitionFactory(AnimationFactory<T> animationFactory, int duration) {
        this.animationFactory = animationFactory;
        this.duration = duration;
    }

    @Override
    public GlideAnimation<T> build(boolean isFromMemoryCache, boolean isFirstResource) {
        // Memory-cache hits appear immediately, with no animation.
        if (isFromMemoryCache) {
            return NoAnimation.get();
        }

        if (isFirstResource) {
            return buildCrossFade();
        } else {
            return buildFade();
        }
    }

    private GlideAnimation<T> buildCrossFade() {
        if (cachedCrossFade == null) {
            // Asks for the inner animation with isFromMemoryCache false and isFirstResource true,
            // which matches this branch. buildFade passes false for the second flag instead.
            GlideAnimation<T> deferred = animationFactory.build(false, true);
            cachedCrossFade = new DrawableCrossFadeViewAnimation<T>(deferred, duration);
        }
        return cachedCrossFade;
    }

    private GlideAnimation<T> buildFade() {
        if (cachedFade == null) {
            GlideAnimation<T> deferred = animationFactory.build(false, false);
            cachedFade = new DrawableCrossFadeViewAnimation<T>(deferred, duration);
        }
        return cachedFade;
    }

    private static class FadeAnimationFactory implements AnimationProvider.Factory {
        private final int duration;

        FadeAnimationFactory(int duration) {
            this.duration = duration;
        }

        @Override
        public Animation build() {
            // Fades from fully transparent to fully opaque over duration milliseconds.
            AlphaAnimation result = new AlphaAnimation(0f, 1f);
            result.setDuration(duration);
            return result;
        }
    }


}
