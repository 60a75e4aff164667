package com.cyralin.llibrary.utils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * GIF 解码。
 */
public class GifUtils {

    /**
     * 取 url 的 GIF（先缓存到本地，见 {@link FileCacheUtils}）并解码；失败返回 null。
     * 同步，在后台线程调用。
     */
    public static GifDrawable loadGifDrawable(String url) {
        if (!FileCacheUtils.isCached(url) && !FileCacheUtils.downloadFile(url)) {
            return null;
        }
        try {
            return new GifDrawable(FileCacheUtils.getLocalFilePath(url));
        } catch (IOException e) {
            return null;
        }
    }
}
