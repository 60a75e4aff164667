/*
 * Bridges payment requests from a web page's JavaScript to native payment and reports outcomes
 * back by loading "javascript:callback(json)" URLs through an AndroidInterface. startPay stores
 * the callback name and helper, builds a PayModel for the requested type and passes itself as the
 * PayResult, so onPayResult later answers the stored callback. startAlipaySign instead opens an
 * Alipay URL and pairs a lifecycle observer with the isSignRequest flag to report once the
 * activity resumes. release drops the model and helper, and the companion object holds one shared
 * instance.
 */
package com.ralberen.keyboard.webview

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import com.ralberen.keyboard.core.AndroidInterface
import com.ralberen.keyboard.core.AppInstallChecker
import com.cyralin.llibrary.base.BaseLibraryActivity
import com.cyralin.llibrary.utils.AppGlobals
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import org.json.JSONObject
import java.net.URLEncoder

class H5PayHelper : PayResult {

    /**
     * Name of the page's JavaScript function; only the value from the latest startPay call is
     * kept, so every result goes to that one.
     */
    private var callback: String? = null

    private var payModel: PayModel? = null

    // Set while the Alipay sign page is open; cleared when the activity resumes.
    private var isSignRequest = false

    /**
     * Returns without answering the page when the activity is gone, the helper is null, or the
     * callback, params or a non-empty orderId is missing.
     */
    fun startPay(activity: BaseLibraryActivity?, jsHelper: AndroidInterface?, jsonObject: JSONObject, entranceId: String?) {
        if (activity == null || activity.isDestroy || jsHelper == null) return
        val callback = jsHelper.getParam(jsonObject, "callback") ?: return
        val params = jsonObject.optJSONObject("params") ?: return
        val orderId = params.optString("orderId")?.takeIf { StringUtils.isNotEmpty(it) } ?: return
        val payType = params.optString("type") ?: return
        val isTrail = params.optString("isTrial")
        val subscribeId = params.optString("dingyue")
        this.callback = callback
        payModel = PayModel.generalPayModel(payType)
        this.jsHelper = jsHelper
        // An isTrial of "1" becomes true; any other value, including an empty one, becomes false.
        payModel?.pay(activity, subscribeId, "1" == isTrail, orderId, "", entranceId, this)
    }

    fun startAlipaySign(activity: Activity?, jsHelper: AndroidInterface?, jsonObject: JSONObject?) {
        try {
            if (activity == null || activity.isDestroyed) return
            if (jsHelper == null) return
            val callback = jsHelper.getParam(jsonObject, "callback") ?: return
            val params = jsonObject?.optJSONObject("params")
            val orderId = params?.optString("orderId")
            val payType = params?.optString("type")
            // Result codes in this flow: "1" when the request cannot start, "2" once the user
            // returns from Alipay.
            val fallbackCallback = "javascript:$callback(${JSONObject().put("result", "1")})"
            val successCallback = "javascript:$callback(${JSONObject().put("result", "2")})"
            val failureCallback = "javascript:$callback(${JSONObject().put("result", "0")})"
            if (params == null || orderId.isNullOrEmpty() || payType.isNullOrEmpty()) {
                jsHelper.loadUrl(fallbackCallback)
                return
            }
            if (!AppUtils.isAlipayInstalled(activity)) {
                ToastUtils.show("请安装支付宝后再支付")
                jsHelper.loadUrl(fallbackCallback)
                return
            }
            // orderId is URL-encoded so reserved characters survive inside the sign_params query
            // value.
            val payUrl = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + URLEncoder.encode(orderId, "UTF-8")
            (activity as? FragmentActivity)?.lifecycle?.addObserver(object : LifecycleObserver {

                // Returning from Alipay reports the sign result to the page.
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    if (!isSignRequest) return
                    isSignRequest = false
                    jsHelper.loadUrl(successCallback)
                }
            })
            // Set before launching so the first resume after returning fires the success callback;
            // resumes with no pending sign do nothing.
            isSignRequest = true
            // The launch is posted to the handler, so it runs after this method has returned.
            AppGlobals.getHandler().post {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Success sends "0"; a failure while AppInstallChecker reports installed sends "2"; any other
     * failure sends "1". Nothing is sent if no callback was stored.
     */
    override fun onPayResult(orderId: String, success: Boolean, payType: String) {
        callback?.let {
            val jsObject = JSONObject()
            if (!success && AppInstallChecker.isInstalled(AppGlobals.getContext())) {
                jsObject.put("result", "2")
            } else {
                jsObject.put("result", if (success) "0" else "1")
            }
            val url = "javascript:$it($jsObject)"
            jsHelper?.loadUrl(url)
        }
    }

    /**
     * After release, onPayResult still finds the callback but has no helper, so no result reaches
     * the page.
     */
    fun release() {
        payModel?.release()
        payModel = null
        jsHelper = null
    }

    private var jsHelper: AndroidInterface? = null

    companion object {

        /**
         * Created on first access and shared afterwards, so callback, helper and flag state are
         * common to all callers.
         */
        val instance: H5PayHelper by lazy { H5PayHelper() }
    }
}
