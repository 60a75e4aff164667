/*
 * Loads one splash ad through the ad SDK and keeps it, once rendered, in the public splashAd field
 * so that an owner can add its view later. load() checks SDK initialisation and then requests the
 * ad. Every failure, and a second showOrDefer() call with no pause() in between, ends in
 * listener.onFinished(). Render success records the eCPM and attaches a listener that forwards
 * clicks and closes. The ready flag is shared by showOrDefer(), showIfReady() and pause().
 */
package com.ralberen.shadow.ad.splash.manager;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.ralberen.shadow.advert.EcpmTracker;
import com.ralberen.shadow.advert.SdkInitializer;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ScreenUtils;

public class SplashAdLoader {
    private Activity activity;
    private LoaderListener listener;
    /**
     * Set only in onSplashRenderSuccess and cleared by destroy(); a null value means no ad has
     * rendered yet or it has been released.
     */
    public CSJSplashAd splashAd;
    /**
     * Two-step gate: the first showOrDefer() sets it, the next one reports finished, and pause()
     * resets it.
     */
    private boolean ready = false;

    public SplashAdLoader(Activity activity, SplashAdLoader.LoaderListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The request asks for an image the size of the screen. The last argument of loadSplashAd
     * (8000) is the load timeout in milliseconds, and results arrive only through the callbacks
     * below.
     */
    public void loadAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                notifyFailure();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // When the activity is invalid or no ad is given, the method returns without
                // storing anything, so splashAd stays null and the owner treats the ad as
                // unavailable.
                if (AppUtils.isActivityInvalid(activity) || csjSplashAd == null) {
                    return;
                }
                MediationBaseManager mediationManager = csjSplashAd.getMediationManager();
                if (mediationManager != null) {
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                    if (showEcpm != null) {
                        EcpmTracker.recordEcpm(showEcpm.getEcpm());
                    }
                }
                // The view is not attached here; the owner reads splashAd and adds the view
                // itself.
                splashAd = csjSplashAd;
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // A close of any type ends this loader's part through onFinished().
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }

            // A render failure stores nothing and notifies no one, so splashAd stays null.
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {

            }
        }, 8000);
    }

    /**
     * An uninitialised SDK, or an exception thrown while the request is built, reports finished at
     * once instead of waiting for a callback.
     */
    public void load() {
        if (SdkInitializer.isInitialized()) {
            try {
                requestAd();
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure();
            }
        } else {
            notifyFailure();
        }
    }

    private void requestAd() {
        loadAd();
    }

    /**
     * Example: with ready false, the first call only sets ready to true. A second call with no
     * pause() in between reaches showIfReady(), which sees ready true and calls
     * listener.onFinished().
     */
    public void showOrDefer() {
        if(ready){
            showIfReady();
        }else{
            ready = true;
        }
    }

    /**
     * Clearing the flag means the next showOrDefer() only re-arms the gate instead of finishing.
     */
    public void pause() {
        ready = false;
    }

    /**
     * The ad is released only when it has a mediation manager. Otherwise the reference is kept.
     */
    public void destroy() {
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
            splashAd = null;
        }
    }

    /**
     * Shared exit for load failures and the second showOrDefer() call. Unlike the ad callbacks
     * above, it calls the listener without a null check.
     */
    private void notifyFailure() {
        listener.onFinished();
    }

    /**
     * Reached from showOrDefer() only when ready is already true, so that branch calls
     * notifyFailure().
     */
    private void showIfReady(){
        if(ready){
            notifyFailure();
        }else{
            ready = true;
        }
    }

    /**
     * This class calls onClick and onFinished.
     */
    public interface LoaderListener {
        void onShown();

        void onClick();

        void onFinished();
    }
}
