package com.cyralin.llibrary.utils;

/**
 * 网络 GIF 的本地缓存（存放同 {@link FileCacheUtils}）。
 */
public class GifCache {

    public static String getGifPath(String url) {
        return FileCacheUtils.getLocalFilePath(url);
    }

    public static boolean isGifCached(String url) {
        return FileCacheUtils.isCached(url);
    }

    public static void deleteGif(String url) {
        FileCacheUtils.delete(url);
    }

    /**
     * 丢掉旧的缓存并重新下载 url（同步，在后台线程调用）。
     */
    public static boolean clearGif(String url) {
        FileCacheUtils.delete(url);
        return FileCacheUtils.downloadFile(url);
    }
}
