/*
 * Callbacks for start, progress, a loaded GifInfoBean with a flag, errors, and play-state changes.
 */
package com.ralberen.keyboard.core;

import com.ralberen.biz.bean.GifInfoBean;

public interface GifListener{
    void onStart();
    void onProgress(int cacheLoadProcess);
    void onLoaded(GifInfoBean gifInfoBean, boolean b);
    void onError();
    void onPlayStateChanged(boolean isPlaying);
}
