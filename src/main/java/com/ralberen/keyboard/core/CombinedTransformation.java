/*
 * A Glide transformation for combined bitmap and GIF resources. The public constructor wraps the
 * given bitmap transformation in a GifDrawableTransformation backed by the bitmap pool, so both
 * branches share one bitmap transformation. transform reads both halves of the wrapper. It builds
 * a new wrapper resource only when the chosen half comes back as a different resource, and it
 * keeps the other half as it was.
 */
package com.ralberen.keyboard.core;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

/**
 * Applies a bitmap transformation to the first-frame bitmap of a GifBitmapWrapper. The gif
 * transformation is used only when there is no bitmap to transform.
 */
public class CombinedTransformation implements Transformation<GifBitmapWrapper> {
    /**
     * May be null; transform checks it before use and falls through to the gif branch.
     */
    private final Transformation<Bitmap> bitmapTransformation;
    private final Transformation<GifDrawable> gifTransformation;

    public CombinedTransformation(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, Transformation<Bitmap> bitmapTransformation) {
        this(bitmapTransformation, new GifDrawableTransformation(bitmapTransformation, bitmapPool));
    }

    /**
     * This package-private constructor lets a caller supply the gif transformation directly,
     * instead of one built from the bitmap transformation.
     */
    CombinedTransformation(Transformation<Bitmap> bitmapTransformation,
                           Transformation<GifDrawable> gifTransformation){
        this.bitmapTransformation = bitmapTransformation;
        this.gifTransformation = gifTransformation;
    }

    @Override
    public Resource<GifBitmapWrapper> transform(Resource<GifBitmapWrapper> resource, int outWidth, int outHeight) {
        Resource<Bitmap> firstFrameBitmap = resource.get().getBitmapResource();
        Resource<GifDrawable> gifTransformGifDrawable = resource.get().getGifResource();
        // When a first-frame bitmap exists, this branch always returns, so the gif half is left
        // untransformed even if it is present.
        if (firstFrameBitmap != null && bitmapTransformation != null) {
            Resource<Bitmap> transformedBitmap = bitmapTransformation.transform(firstFrameBitmap, outWidth, outHeight);
            // If the transformation hands back the same resource, the original wrapper resource is
            // returned without rewrapping. Otherwise the new bitmap is paired with the untouched
            // gif resource.
            if (!firstFrameBitmap.equals(transformedBitmap)) {
                return new GifBitmapWrapperResource(new GifBitmapWrapper(transformedBitmap, resource.get().getGifResource()));
            }
            return resource;
        }
        if (gifTransformGifDrawable != null && gifTransformation != null) {
            Resource<GifDrawable> transformedGifDrawable = gifTransformation.transform(gifTransformGifDrawable, outWidth, outHeight);
            if (!gifTransformGifDrawable.equals(transformedGifDrawable)) {
                return new GifBitmapWrapperResource(new GifBitmapWrapper(resource.get().getBitmapResource(), transformedGifDrawable));
            }
        }
        return resource;
    }

    @Override
    public String getId() {
        // The id depends only on the bitmap transformation, so instances built around the same
        // bitmap transformation report the same id whatever gif transformation they hold.
        return bitmapTransformation.getId();
    }
}
