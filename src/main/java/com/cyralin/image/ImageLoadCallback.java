package com.cyralin.image;

import android.graphics.Bitmap;

/**
 * 图片加载结果回调（{@link ImageLoader#load}）。
 */
public interface ImageLoadCallback {

    /**
     * @param bitmap 加载到的图片（GIF 为第一帧）
     */
    void onLoadFinish(Bitmap bitmap);

    void onLoadFail();
}
