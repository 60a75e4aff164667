/*
 * Glide encoder for GifBitmapWrapper. It writes the bitmap resource when the wrapper holds one and
 * otherwise hands the GIF resource to the GIF encoder. Its id is the two encoders' ids joined
 * together, computed on first request and then cached.
 */
package com.ralberen.keyboard.core;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.OutputStream;

public class ImageStreamEncoder implements ResourceEncoder<GifBitmapWrapper> {
        private final ResourceEncoder<Bitmap> bitmapEncoder;
        private final ResourceEncoder<GifDrawable> bufferEncoder;
        private String id;

        public ImageStreamEncoder(ResourceEncoder<Bitmap> bitmapEncoder, ResourceEncoder<GifDrawable> bufferEncoder) {
            this.bitmapEncoder = bitmapEncoder;
            this.bufferEncoder = bufferEncoder;
        }

        public boolean encode(Resource<GifBitmapWrapper> data, OutputStream os) {
            GifBitmapWrapper gif = data.get();
            Resource<Bitmap> firstFrame = gif.getBitmapResource();
            // A non-null bitmap resource takes priority. The GIF resource is used only when there
            // is no bitmap.
            return firstFrame != null ? this.bitmapEncoder.encode(firstFrame, os) : this.bufferEncoder.encode(gif.getGifResource(), os);
        }

        public String getId() {
            if (this.id == null) {
                // The ids are joined with no separator, and the result is stored so later calls
                // return it directly.
                this.id = this.bitmapEncoder.getId() + this.bufferEncoder.getId();
            }

            return this.id;
        }
}
