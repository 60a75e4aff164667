/*
 * Builds the create-order parameters, sends them through HttpManager, and on success hands the
 * returned pay content to the PayModel picked by payment type. Both branches share one wrapping
 * PayResult, so a finished payment refreshes the login before the caller's payResult and callback
 * hear of it. A failed order request calls only the callback.
 */
package com.ralberen.keyboard.core;

import android.app.Activity;

import com.cyralin.llibrary.utils.JsonUtils;
import com.ralberen.keyboard.bean.PayOrderBean;
import com.ralberen.keyboard.bean.PayOrderWechatBean;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.ralberen.keyboard.webview.PayModel;
import com.ralberen.keyboard.webview.PayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Buys one good: creates its order on the server and pays it with Alipay ("2") or WeChat ("1").
 * The pay result goes to payResult and the account is refreshed; the callback hears when the
 * purchase is over, also when no order could be made.
 */
public class PaymentHelper {

    public interface Callback {
        void onFinish();
    }

    public void pay(final Activity activity, PhraseVipGoodsBean.SvipGoodsListBean goods, final PayResult payResult,
                    boolean isAlipay, final String entranceId, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("commodityId", goods.commodityId);
        params.put("payment", isAlipay ? "ALIPAY" : "WXPAY");
        params.put("show_id", String.valueOf(goods.showId));
        params.put("entranceId", entranceId);
        // Trial is true only for Alipay goods whose custom data marks them as a trial; the WeChat
        // branch always passes false.
        final boolean trial = isAlipay && goods.custom != null && "1".equals(goods.custom.is_trial);
        if (isAlipay) {
            params.put("is_trial", trial ? "1" : "0");
        }
        // A good without custom data pays with an empty dingyue.
        final String dingyue = goods.custom == null ? "" : goods.custom.dingyue;
        // refreshLogin runs first, then payResult, then callback; both caller listeners may be
        // null.
        final PayResult result = new PayResult() {
            @Override
            public void onPayResult(String orderId, boolean isSuccess, String payType) {
                LoginHelper.refreshLogin();
                if (payResult != null) {
                    payResult.onPayResult(orderId, isSuccess, payType);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        if (isAlipay) {
            HttpManager.request(ApiUrls.CREATE_ORDER, params, new HttpCallback<PayOrderBean>() {
                @Override
                public void onSuccess(PayOrderBean order) {
                    PayModel.Companion.generalPayModel("2").pay(activity, dingyue, trial,
                            order.payContent, order.orderId, entranceId, result);
                }

                // With no order there is no payment, so payResult is never called here, only the
                // callback.
                @Override
                public void onFailure(String code, String msg) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        } else {
            HttpManager.request(ApiUrls.CREATE_ORDER, params, new HttpCallback<PayOrderWechatBean>() {
                @Override
                public void onSuccess(PayOrderWechatBean order) {
                    // WeChat's payContent is serialized to JSON text, while the Alipay branch
                    // passes its payContent unchanged.
                    PayModel.Companion.generalPayModel("1").pay(activity, dingyue, false,
                            JsonUtils.toJson(order.payContent), order.orderId, entranceId, result);
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }
}
