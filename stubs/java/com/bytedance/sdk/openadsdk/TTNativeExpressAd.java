/*
 * Stand-in for the ByteDance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk, which is not served
 * by Maven Central. No ad is ever filled, so no instance is ever made.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A feed ad that the SDK draws itself. */
public interface TTNativeExpressAd {

    View getExpressAdView();

    void render();

    void destroy();
}
