/*
 * Wraps a GifDrawable as a Glide drawable resource whose reported size is the raw GIF bytes plus
 * the first frame's bitmap bytes. On recycle it stops playback and then releases the drawable.
 */
package com.ralberen.keyboard.core;

import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Util;

public class SizedResourceWrapper extends DrawableResource<GifDrawable> {

    public SizedResourceWrapper(GifDrawable resource) {
        super(resource);
    }

    @Override
    public int getSize() {
        return drawable.getData().length + Util.getBitmapByteSize(drawable.getFirstFrame());
    }

    @Override
    public void recycle() {
        drawable.stop();
        drawable.recycle();
    }
}
