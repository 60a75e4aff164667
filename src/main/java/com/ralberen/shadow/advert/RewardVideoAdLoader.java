/*
 * Starts and shows rewarded video ads through the TTAdSdk mediation API. startAdActivity stores
 * the caller's listener in a static field and opens AdToMainMiYuAct. loadRewardVideo makes the
 * actual request: it builds an AdSlot, loads the ad, shows it once cached, and turns SDK events
 * into RewardVideoListener calls, logging show, click and discard to AdLogReporter under one
 * report id. initConfig requests ConfigManager's config only when it is not yet loaded.
 */
package com.ralberen.shadow.advert;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;
import com.ralberen.keyboard.core.RewardVideoListener;
import com.ralberen.biz.utils.ConfigManager;
import com.ralberen.biz.utils.ReportIds;
import com.ralberen.keyboard.ad.video.AdToMainMiYuAct;
import com.cyralin.llibrary.utils.ActivityStateUtils;

public class RewardVideoAdLoader{
    /**
     * Holds the listener of the latest request only. Each call replaces it; the ad host
     * (AdToMainMiYuAct) hands it the show and the end of its ad, and clears it at the end.
     */
    public static RewardVideoListener rewardCallback;

    public static void startAdActivity(Activity activity, String slotId, String tag, RewardVideoListener callback) {
        rewardCallback = callback;
        AdToMainMiYuAct.startActivity(activity, slotId, tag, 1282);
    }

    public static void loadRewardVideo(Activity activity, String slotId, String scene, RewardVideoListener listener) {
        // A single report id per load ties this ad's show, click and discard entries together in
        // AdLogReporter.
        final String adId = ReportIds.newReportId();
        //********************** 激励视频广告 **********************//
        final boolean[] rewardVerify = {false};
        // This flag ensures the mediation manager is destroyed at most once.
        final boolean[] dealDestroy = {false};

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_VIDEO_CODE_ID")
                .setOrientation(1)
                .build();
        //广告加载

        final TTAdNative adNativeReward = TTAdSdk.getAdManager().createAdNative(activity);
        // The reward result from onRewardArrived is stored here and reported only when the ad
        // closes. onRewardVerify, onVideoComplete and onSkippedVideo do nothing.
        final TTRewardVideoAd.RewardAdInteractionListener interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                AdLogReporter.getInstance().recordClick(adId);
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    // Passes whether onRewardArrived marked the reward valid; if that callback
                    // never ran, the value is false.
                    listener.onAdClose(rewardVerify[0]);
                }
                // The pending log for this id is dropped after the close. The video error and load
                // error paths drop it the same way.
                AdLogReporter.getInstance().discardPendingLog(adId);
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                if (listener != null) {
                    listener.onAdError("onVideoError");
                }
                AdLogReporter.getInstance().discardPendingLog(adId);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {


            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // The last value received wins, so a later invalid result overwrites an earlier
                // valid one.
                rewardVerify[0] = isRewardValid;
            }
        };
        // Only the cached callback that receives the ad shows it. The parameterless cached
        // callback and onRewardVideoAdLoad leave the ad unused.
        adNativeReward.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onAdError(message);
                }
                AdLogReporter.getInstance().discardPendingLog(adId);
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {


            }


            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {

                // The activity may have closed while the ad loaded. In that case, or when no ad
                // arrived, nothing is shown and the listener gets an error.
                if (ActivityStateUtils.isActivityDestroyed(activity) || null == ad) {
                    if (listener != null) {
                        listener.onAdError("页面被销毁");
                    }
                    return;
                }
                MediationRewardManager mediationManager = ad.getMediationManager();
                // The ad is shown only when the mediation manager exists and reports ready;
                // otherwise the listener gets an error.
                if (mediationManager != null && mediationManager.isReady()) {
                    //监听生命周期，及时释放广告避免内存泄露
                    GenericLifecycleObserver lifecycle = new GenericLifecycleObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            // On destroy the observer first removes itself, so it runs once, and
                            // then frees the ad through the mediation manager.
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                ((FragmentActivity) activity).getLifecycle().removeObserver(this);
                                if (!dealDestroy[0]) {
                                    dealDestroy[0] = true;
                                    mediationManager.destroy();
                                }
                            }
                        }
                    };
                    ((FragmentActivity) activity).getLifecycle().addObserver(lifecycle);
                    // The interaction listener is attached before showRewardVideoAd, so this ad's
                    // show and close events reach it.
                    ad.setRewardAdInteractionListener(interactionListener);
                    ad.showRewardVideoAd(activity);
                    // The eCPM may be null. recordShow receives it either way, but only a non-null
                    // value updates EcpmTracker.
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();

                    AdLogReporter.getInstance().recordShow(showEcpm, adId, slotId, scene, "reward_video");
                    if (null != showEcpm)
                        EcpmTracker.recordEcpm(showEcpm.getEcpm());


                }
                else if (listener != null)
                    listener.onAdError("视频未准备好");

            }
        });
    }

    //确保已初始化广告配置
    public static void initConfig() {
        // Returns at once when the config is already loaded, so repeated calls send no further
        // request.
        if (ConfigManager.getInstance().isLoaded()) return;

        // The callback ignores the result; this call only triggers the load.
        ConfigManager.getInstance().requestConfig(new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigResult(String adThird, String scene) {
            }
        });
    }
}
