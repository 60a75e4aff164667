package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 插屏广告回调
 * </Pre>
 */
public interface InterstitialListener {
    void onShow();

    void onClick();

    void onClose();

    /** No ad could be loaded or shown. */
    void onLoadFailed();
}
