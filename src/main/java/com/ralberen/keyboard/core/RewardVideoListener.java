package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 激励视频回调
 * </Pre>
 */
public interface RewardVideoListener {
    /** The video is on screen. */
    void onAdShow();

    /** The video was closed; rewarded tells whether it was watched to the reward. */
    void onAdClose(boolean rewarded);

    /** No video could be shown. */
    void onAdError(String msg);
}
