/*
 * Drops Glide's in-memory bitmap cache; Glide's disk cache is left as it is.
 */
package com.cyralin.image;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 图片内存缓存。
 */
public class ImageCache {

    /**
     * 清空图片内存缓存（在主线程调用）。
     */
    public static void clear(Context context) {
        Glide.get(context).clearMemory();
    }
}
