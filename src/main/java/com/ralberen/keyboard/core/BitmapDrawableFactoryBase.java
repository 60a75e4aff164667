/*
 * Adapts a Glide transition that animates Drawables to any data type T: each built animation turns
 * the incoming data into a Bitmap through the subclass's transcode, wraps it in a BitmapDrawable
 * and hands it to the drawable animation. The convenience constructors differ only in how they
 * configure the FadeTransitionFactory that does the actual transition.
 */
package com.ralberen.keyboard.core;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.GlideAnimationFactory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

public abstract class BitmapDrawableFactoryBase<T> implements GlideAnimationFactory<T> {
    /**
     * Drawable animation factory that performs the transition; each build call asks it for a fresh
     * animation.
     */
    private final GlideAnimationFactory<Drawable> encoder;

    public BitmapDrawableFactoryBase() {
        this(new FadeTransitionFactory());
    }
    public BitmapDrawableFactoryBase(int duration) {
        this(new FadeTransitionFactory(duration));
    }
    public BitmapDrawableFactoryBase(Context context, int resourceIdOut, int resourceIdIn) {
        this(new FadeTransitionFactory(context, resourceIdOut, resourceIdIn));
    }
    public BitmapDrawableFactoryBase(Animation animation, int duration) {
        this(new FadeTransitionFactory(animation, duration));
    }
    public BitmapDrawableFactoryBase(GlideAnimationFactory<Drawable> encoderIn) {
        this.encoder = encoderIn;
    }
    @Override
    public GlideAnimation<T> build(boolean first, boolean canFallback) {
        GlideAnimation<Drawable> encoder = this.encoder.build(first, canFallback);
        return new DrawableEncoderWrapper(encoder);
    }

    private class DrawableEncoderWrapper implements GlideAnimation<T> {

        private final GlideAnimation<Drawable> delegate;
        public DrawableEncoderWrapper(GlideAnimation<Drawable> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean animate(T data, GlideAnimation.ViewAdapter callback) {
            Resources resources = callback.getView().getResources();
            Drawable drawable = new BitmapDrawable(resources, transcode(data));
            return delegate.animate(drawable, callback);
        }
    }
    /**
     * Supplied by subclasses; called once for each animate call, with the data Glide delivered.
     */
    protected abstract Bitmap transcode(T data);
}
