/*
 * Starts and reports interstitial ads. launchInterstitialActivity and showInsertAd store the
 * listener in a static field and hand off to a separate activity. loadInterstitialAd loads a
 * full-screen video through TTAdNative and shows it once cached. It forwards show, click and close
 * events to the caller's InterstitialListener and reports to AdLogReporter under a route id made
 * for that one load. isInterstitialReady reads a flag from the first entry of UserManager's
 * interstitial list.
 */
package com.ralberen.shadow.advert;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;
import com.ralberen.keyboard.core.InterstitialListener;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.biz.bean.InterstitialAdBean;
import com.ralberen.biz.utils.ReportIds;
import com.ralberen.keyboard.ad.video.AdToMainMiYuAct;

import java.util.List;

public class InterstitialAdHelper {
    
    private static final String TAG_ADVERTISEMENT = "ADVERTISEMENT";

    /**
     * Holds only the most recent listener: each launchInterstitialActivity call overwrites it, and
     * nothing here clears it.
     */
    public static InterstitialListener adListener;

    public static void launchInterstitialActivity(Activity activity, String code, String adPageType, InterstitialListener listener) {
        adListener = listener;
        AdToMainMiYuAct.startActivity(activity, code, adPageType, 0x501);
    }

    public static void loadInterstitialAd(final Activity activity , final String code, final String adPageType ,final InterstitialListener listener) {
        // One id per load, used as the pendingLog key in AdLogReporter: recordShow stores under
        // it, a click resends that record, and close or load error discards it.
        final String routeId = ReportIds.newReportId();
        AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("YOUR_AD_CODE_ID")
				.setOrientation(1)  // 期望视频的播放方向：竖屏
				.build();
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Created before loading but attached only in onFullScreenVideoCached, just before
        // showing, so these callbacks fire only for an ad that was shown.
        final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onAdShow() {
                if (listener != null) listener.onShow();
            }

            @Override
            public void onAdVideoBarClick() {
                if (listener != null) listener.onClick();
                // A click is reported only if recordShow stored a record for routeId; when the
                // ECPM info was null, nothing is sent.
                AdLogReporter.getInstance().recordClick(routeId);
            }

            @Override
            public void onAdClose() {
                if (listener != null) listener.onClose();
                // Dropping the record on close ends click reporting for this load.
                AdLogReporter.getInstance().discardPendingLog(routeId);
            }
        };

        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onLoadFailed();
                AdLogReporter.getInstance().discardPendingLog(routeId);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoCached() {
                
            }

            @Override
            public void onFullScreenVideoCached(final TTFullScreenVideoAd ad) {
                // The ad is shown only into a live activity. isDestroyed exists only from API 17,
                // so older versions check isFinishing alone. A refusal here, or a mediation
                // manager that is not ready, reports onLoadFailed instead.
                if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                    final MediationFullScreenManager mediationManager = ad.getMediationManager();
                    if (mediationManager != null && mediationManager.isReady()) {
                        ad.setFullScreenVideoAdInteractionListener(interactionListener);
                        ad.showFullScreenVideoAd(activity);
                        // The ECPM info is read after showing; recordShow ignores a null value,
                        // and EcpmTracker receives only non-null values.
                        MediationAdEcpmInfo bestECPM = mediationManager.getShowEcpm();
                        AdLogReporter.getInstance().recordShow(bestECPM, routeId, code, adPageType, "interstitial");
                        if (bestECPM != null) {
                            EcpmTracker.recordEcpm(bestECPM.getEcpm());
                        }
                        // A single-element flag lets the anonymous observer remember that destroy
                        // already ran.
                        final boolean[] mbRealDestroy = {false};
                        // The activity must be a FragmentActivity here; otherwise this cast throws
                        // after the ad has already been shown.
                        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        GenericLifecycleObserver lifecycleEventObserver = new GenericLifecycleObserver() {
                            @Override
                            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                                if(event == Lifecycle.Event.ON_DESTROY){
                                    // On ON_DESTROY the observer removes itself and destroys the
                                    // mediation manager once, tying the ad's resources to the
                                    // activity's lifetime.
                                    fragmentActivity.getLifecycle().removeObserver(this);
                                    if(!mbRealDestroy[0]) {
                                        mbRealDestroy[0] = true;
                                        mediationManager.destroy();
                                    }
                                }
                            }
                        };
                        fragmentActivity.getLifecycle().addObserver(lifecycleEventObserver);
                    } else {
                        if (listener != null) listener.onLoadFailed();
                    }
                } else {
                    if (listener != null) listener.onLoadFailed();
                }
            }
        });
    }

    // 打开插屏广告页
    public static void showInsertAd(Activity activity, String adType, InterstitialListener listener) {
        // Delegates to the activity-based path with INSERT_NORMAL_SLOT as the code and adType as
        // the page type.
        launchInterstitialActivity(activity, AdSlotConstants.INSERT_NORMAL_SLOT, adType, listener);
    }

    /**
     * Returns true when the list is null or empty or its first bean is null; otherwise the first
     * bean's isInterstitial() decides, and later entries are never read.
     */
    public static boolean isInterstitialReady() {
        List<InterstitialAdBean> interstitialBeans = UserManager.INSTANCE.getInterstitialList();
        if (interstitialBeans != null && !interstitialBeans.isEmpty()) {
            InterstitialAdBean interstitialAdBean = interstitialBeans.get(0);
            return interstitialAdBean == null || interstitialAdBean.isInterstitial();
        }
        return true;
    }
}
