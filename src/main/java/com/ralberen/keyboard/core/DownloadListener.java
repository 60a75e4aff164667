package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 下载状态监听: told of each status of a {@link DownloadTask}.
 * </Pre>
 */
public interface DownloadListener {
    /**
     * status is one of 4097 (progress) to 4103; progress is a percentage (-1 when unknown); info
     * holds the url, the display name and the file name.
     */
    void onStatusChanged(int status, int progress, String[] info);
}
