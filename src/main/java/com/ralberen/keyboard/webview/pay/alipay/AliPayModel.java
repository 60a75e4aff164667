package com.ralberen.keyboard.webview.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ralberen.keyboard.webview.PayModel;
import com.ralberen.keyboard.webview.PayResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * Pays an order through Alipay. The order string is the server's payContent (for a trial, the
 * "content" of its JSON). Only Alipay's status "9000" counts as paid; the callback hears the
 * outcome on the main thread with pay type "2".
 */
public class AliPayModel extends PayModel {

    private static final String STATUS_PAID = "9000";

    @Override
    public void pay(final Activity activity, String dingyue, boolean isTrial, String payContent,
                    final String orderId, String entranceId, final PayResult callback) {
        String orderInfo = payContent;
        if (isTrial) {
            try {
                orderInfo = new JSONObject(payContent).optString("content");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String info = orderInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(info, true);
                final boolean paid = STATUS_PAID.equals(result.get("resultStatus"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPayResult(orderId == null ? "" : orderId, paid, "2");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void release() {
    }
}
