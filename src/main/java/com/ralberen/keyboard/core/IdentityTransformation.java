/*
 * Glide Transformation that returns the resource unchanged. get() returns one shared instance cast
 * to any type; the cast holds up because transform never reads or builds a T.
 */
package com.ralberen.keyboard.core;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

public class IdentityTransformation<T> implements Transformation<T> {
    private static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> get() {
        return (IdentityTransformation<T>) IDENTITY;
    }

    public IdentityTransformation() {
    }

    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    public String getId() {
        return "";
    }
}
