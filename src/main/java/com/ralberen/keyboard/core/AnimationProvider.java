package com.ralberen.keyboard.core;

import android.view.View;
import android.view.animation.Animation;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * A Glide animation that starts a view {@link Animation}, built by its factory, on the target's
 * view when the resource is set.
 */
public class AnimationProvider<R> implements GlideAnimation<R> {

    private final Factory animationFactory;

    AnimationProvider(Factory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public boolean animate(R current, ViewAdapter adapter) {
        View view = adapter.getView();
        if (view != null) {
            view.clearAnimation();
            Animation animation = animationFactory.build();
            view.startAnimation(animation);
        }
        // The target still sets the resource itself.
        return false;
    }

    interface Factory {
        Animation build();
    }
}
