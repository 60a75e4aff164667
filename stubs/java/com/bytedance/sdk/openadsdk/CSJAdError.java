/*
 * Stand-in for the ByteDance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk, which is not served
 * by Maven Central. No ad is ever filled: every load reports a load error to its listener.
 */
package com.bytedance.sdk.openadsdk;

/** A failed splash load or render. */
public class CSJAdError {

    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
