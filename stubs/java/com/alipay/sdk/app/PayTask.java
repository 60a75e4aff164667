/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served by Maven Central).
 * Alipay can't be reached, so every payment answers as cancelled: the order stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result status for a flow that the user cancelled. */
    static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order in orderInfo and returns the result map ("resultStatus", "result", "memo"):
     * here always "6001" (cancelled) with no result, so nothing is paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return cancelledResult();
    }

    static Map<String, String> cancelledResult() {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
