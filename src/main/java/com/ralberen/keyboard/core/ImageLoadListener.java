package com.ralberen.keyboard.core;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives a picture that ImageLoader loaded without showing it (onResourceReady), or the failure
 * (onLoadFailed); the picture keeps its own size unless the load asks for one.
 */
public abstract class ImageLoadListener<T> extends SimpleTarget<T> {
}
