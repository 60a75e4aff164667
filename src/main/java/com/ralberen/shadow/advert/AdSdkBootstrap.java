package com.ralberen.shadow.advert;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK, once per process, when {@link SdkInitializer} allows it (after the privacy
 * consent). The ad loaders then take their loaders from the SDK's ad manager.
 */
public class AdSdkBootstrap {

    private static TTAdManager adManager;

    public static synchronized void initAdSdk(Context context) {
        if (adManager == null) {
            adManager = TTAdSdk.getAdManager();
        }
    }
}
