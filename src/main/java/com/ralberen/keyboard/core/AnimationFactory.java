/*
 * Adapts a view Animation to Glide's animation factory. Each public constructor wraps its source
 * in an AnimationProvider.Factory. build then returns one shared AnimationProvider for a freshly
 * loaded first resource, and NoAnimation otherwise.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.GlideAnimationFactory;
import com.bumptech.glide.request.animation.NoAnimation;

/**
 * Builds the view animation of a freshly loaded first resource; resources from the memory cache
 * and later resources get none.
 */
public class AnimationFactory<R> implements GlideAnimationFactory<R> {

    private final AnimationProvider.Factory animationFactory;
    private GlideAnimation<R> glideAnimation;

    /**
     * The same Animation instance is handed out on every run.
     */
    public AnimationFactory(final Animation animation) {
        this(new AnimationProvider.Factory() {
            @Override
            public Animation build() {
                return animation;
            }
        });
    }

    /**
     * A new Animation is inflated from the resource id on every run, so separate views don't share
     * its state.
     */
    public AnimationFactory(final Context context, final int animationId) {
        this(new AnimationProvider.Factory() {
            @Override
            public Animation build() {
                return AnimationUtils.loadAnimation(context, animationId);
            }
        });
    }

    AnimationFactory(AnimationProvider.Factory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public GlideAnimation<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
        // A memory-cache hit, or any resource after the first of a request, is set with no
        // animation.
        if (isFromMemoryCache || !isFirstResource) {
            return NoAnimation.get();
        }
        // Created on first need and then reused by every later qualifying load through this
        // factory.
        if (glideAnimation == null) {
            glideAnimation = new AnimationProvider<R>(animationFactory);
        }
        return glideAnimation;
    }
}
