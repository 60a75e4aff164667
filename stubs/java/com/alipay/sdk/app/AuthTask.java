/*
 * Stand-in for com.alipay.sdk.app.AuthTask of the Alipay SDK (not served by Maven Central).
 * Alipay can't be reached, so every authorisation answers as cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Runs the authorisation for authInfo and returns its result map ("resultStatus", "result",
     * "memo"): here always "6001", Alipay's status for a flow the user cancelled, with no result.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.cancelledResult();
    }
}
