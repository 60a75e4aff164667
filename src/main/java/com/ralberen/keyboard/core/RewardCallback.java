package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 激励视频结果
 * </Pre>
 */
public interface RewardCallback {
    /** The video was closed; rewarded tells whether it was watched to the reward. */
    void onComplete(boolean rewarded);

    /** No video could be shown. */
    void onFailure(int code, String message);
}
