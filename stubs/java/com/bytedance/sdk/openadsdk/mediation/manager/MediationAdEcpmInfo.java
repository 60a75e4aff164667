/*
 * Stand-in for the ByteDance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk, which is not served
 * by Maven Central. No ad is ever filled: every load reports a load error to its listener.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

/** The price and network of a shown ad. */
public interface MediationAdEcpmInfo {

    String getEcpm();

    String getSdkName();

    String getCustomSdkName();

    String getSlotId();
}
