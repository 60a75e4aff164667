/*
 * Stand-in for the ByteDance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk, which is not served
 * by Maven Central. No ad is ever filled: every load reports a load error to its listener.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** A loaded splash ad; since no ad is filled, none is ever handed out. */
public interface CSJSplashAd {

    View getSplashView();

    MediationBaseManager getMediationManager();

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
