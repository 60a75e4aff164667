/*
 * Sends a WeChat app payment request built from a JSON string and reports the outcome to the
 * stored PayResult through onResult. pay keeps orderId, callback and entranceId in fields and
 * registers this object with ShareHelper before sending, so a result delivered later to onResult
 * reaches that callback. onResult then removes both listeners and records a success or failure
 * event. The entry event and the home listener registration are posted to the main handler, so
 * they run after pay returns when pay is called on the main thread.
 */
package com.ralberen.keyboard.core

import android.app.Activity
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.llibrary.utils.AppUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONException
import org.json.JSONObject

class WxPayModel : PayModel(), ShareHelper.WxPayResultListener {

    /**
     * Holds an empty string when pay received a null orderId, and is passed back unchanged to the
     * callback.
     */
    private var orderId: String = ""
    private var callback: PayResult? = null
    private var entranceId: String? = null

    override fun pay(
        activity: Activity,
        dingyue: String?,
        isTrial: Boolean,
        payContent: String,
        orderId: String?,
        entranceId: String?,
        callback: PayResult?
    ) {
        try {

            AppUtils.getMainHandler().post {
                // 埋点
                EventTracker.getInstance().track(
                    "80000336",
                    "entry",
                    "",
                    "2",
                    entranceId ?: "OTHER",
                    "show"
                )
                registerHomeListener(activity, "2", entranceId)
            }
            this.orderId = orderId ?: ""
            this.callback = callback
            this.entranceId = entranceId
            var json = JSONObject(payContent)
            val request = PayReq()
            // Registered before sendReq so that a result arriving through ShareHelper can reach
            // onResult.
            ShareHelper.createShareHelper().addWxPayResultListener(this)
            // optString yields "" for missing keys. Unparsable payContent throws: no request is
            // sent and the payment ends unpaid.
            request.appId = json.optString("appid")
            request.partnerId = json.optString("partnerid")
            request.prepayId = json.optString("prepayid")
            request.packageValue = json.optString("package")
            request.nonceStr = json.optString("noncestr")
            request.timeStamp = json.optString("timestamp")
            request.sign = json.optString("sign")
            // WeChat refuses the request when it can't take it (not installed): it ends unpaid.
            if (!WechatApiProvider.getInstance(activity).wxApi.sendReq(request)) {
                onResult(false)
            }
        } catch (e: JSONException) {
            unregisterHomeListener()
            e.printStackTrace()
            onResult(false)
        }

    }

    override fun onResult(isSuccess: Boolean) {
        if (isSuccess) {
            // Login state is refreshed only on success, before the callback runs.
            LoginHelper.refreshLogin()
        }
        // isSuccess is passed through unchanged, and the third argument is always "1" here.
        callback?.onPayResult(orderId, isSuccess, "1")
        // Removing the listener here stops later ShareHelper results from reaching this object
        // until pay registers it again.
        ShareHelper.createShareHelper().removeWxPayResultListener(this)
        //支付结果埋点
        EventTracker.getInstance().track(
            if (isSuccess) "80000326" else "80000327",
            "entry",
            "",
            "2",
            entranceId ?: "OTHER",
            "show"
        )
        // Paired with the posted registerHomeListener call in pay.
        unregisterHomeListener()
    }

    override fun release() {

    }
}
