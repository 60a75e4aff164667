package com.ralberen.keyboard.core;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.OutputStream;

public class ImageStreamEncoder implements ResourceEncoder<GifResource> {
        private final ResourceEncoder<Bitmap> bitmapEncoder;
        private final ResourceEncoder<GifBuffer> bufferEncoder;
        private String id;

        public ImageStreamEncoder(ResourceEncoder<Bitmap> bitmapEncoder, ResourceEncoder<GifBuffer> bufferEncoder) {
            this.bitmapEncoder = bitmapEncoder;
            this.bufferEncoder = bufferEncoder;
        }

        /**
         * Prefers the first frame as a bitmap. Only when there is no frame is the raw buffer
         * written. The chosen encoder's result is returned.
         */
        public boolean encode(Resource<GifResource> data, OutputStream os) {
            GifResource gif = data.get();
            Resource<Bitmap> firstFrame = gif.getFirstFrame();
            return firstFrame != null ? this.bitmapEncoder.encode(firstFrame, os) : this.bufferEncoder.encode(gif.getBuffer(), os);
        }

        /**
         * Built from both encoder ids on the first call and then cached, so later changes to
         * either id are not reflected.
         */
        public String getId() {
            if (this.id == null) {
                this.id = this.bitmapEncoder.getId() + this.bufferEncoder.getId();
            }

            return this.id;
        }
}
