package com.ralberen.keyboard.webview.pay.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.cyralin.llibrary.utils.AppUtils
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayResult

/**
 * Pays an order through Alipay: the SDK's pay task runs off the main thread on the signed order
 * string, and its result status "9000" alone counts as paid.
 */
class AliPayModel : PayModel() {

    override fun pay(
        activity: Activity,
        dingyue: String?,
        isTrial: Boolean,
        payContent: String,
        orderId: String?,
        entranceId: String?,
        callback: PayResult?
    ) {
        AppUtils.getMainHandler().post {
            EventTracker.getInstance().track("80000336", "entry", "", ALI_PAY_MODEL, entranceId ?: "OTHER", "show")
            registerHomeListener(activity, ALI_PAY_MODEL, entranceId)
        }
        Thread {
            val result = PayTask(activity).payV2(payContent, true)
            val isSuccess = result?.get("resultStatus") == STATUS_SUCCESS
            AppUtils.getMainHandler().post {
                if (isSuccess) {
                    LoginHelper.refreshLogin()
                }
                callback?.onPayResult(orderId ?: "", isSuccess, RESULT_PAY_TYPE)
                EventTracker.getInstance().track(
                    if (isSuccess) "80000326" else "80000327",
                    "entry", "", ALI_PAY_MODEL, entranceId ?: "OTHER", "show"
                )
                unregisterHomeListener()
            }
        }.start()
    }

    override fun release() {
    }

    companion object {
        private const val STATUS_SUCCESS = "9000"
        /** The pay type that PayResult hears for Alipay (WeChat is "1"). */
        private const val RESULT_PAY_TYPE = "2"
    }
}
