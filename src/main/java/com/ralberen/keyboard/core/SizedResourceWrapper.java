package com.ralberen.keyboard.core;

public class SizedResourceWrapper extends DrawableResourceBase<GifImageDrawable> {

    public SizedResourceWrapper(GifImageDrawable resource) {
        super(resource);
    }

    @Override
    public int getSize() {
        // Counts the raw GIF data bytes plus the byte size of the first frame bitmap.
        return drawable.getData().length + BitmapUtils.getBitmapByteSize(drawable.getFirstFrame());
    }

    @Override
    public void recycle() {
        // Playback is stopped before the frames are released.
        drawable.stop();
        drawable.recycle();
    }
}
