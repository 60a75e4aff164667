/*
 * Drives the gold-to-cash flows: Alipay authorization, binding the resulting auth code, fetching
 * gold detail and seven-day bonus data, and creating cash orders. Alipay auth runs AuthTask on a
 * new thread, posts its result map to the handler from ContextUtils.getHandler(), then parses it
 * into an auth code for the listener; that code can then be passed to bindData. createCashOrder
 * records money and type on the shared instance, and getPayData returns them later. Every network
 * call goes through ApiClient.requestWithRetry and reports through a RequestResultListener.
 */
package com.ralberen.keyboard.webview

import com.ralberen.biz.utils.ParamsHelper
import android.app.Activity
import com.alipay.sdk.app.AuthTask
import com.ralberen.keyboard.core.AgreementUrls
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.RequestResultListener
import com.ralberen.keyboard.core.RxHelper
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import okhttp3.ResponseBody
import org.json.JSONObject

class GoldToMoneyManager {

    /**
     * Written only in createCashOrder's process step and read only by getPayData; both stay empty
     * strings until an order has been built.
     */
    private var money: String = ""
    private var type: String = ""

    companion object {
        const val ALIPAY_TYPE = "1"
        const val WX_TYPE = "2"

        private var sInstance: GoldToMoneyManager? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call,
         * so the recorded money and type are shared by all callers.
         */
        fun getInstance(): GoldToMoneyManager {
            if (sInstance == null) {
                sInstance = GoldToMoneyManager()
            }
            return sInstance as GoldToMoneyManager
        }
    }


    /**
     * Returns a new map on each call, so callers can change it without touching the stored fields.
     */
    fun getPayData(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["money"] = money
        params["type"] = type
        return params
    }

    /**
     * authV2 is called on a new Thread, and the outcome is posted through the handler. A non-empty
     * "result" goes to dealResult. Otherwise a non-empty "memo" is shown as a toast and the
     * listener gets no callback. With neither, or with a null map, the listener gets
     * requestErr("").
     */
    fun doRequestAliPay(context: Activity?, authInfo: String?, listener: RequestResultListener?) {
        val payRunnable = Runnable {
            val authTask = AuthTask(context)
            val authResult: Map<String, String>? = authTask.authV2(authInfo, true)

            // Deliver the auth result on the main thread
            ContextUtils.getHandler().post(Runnable {
                if (authResult != null) {
                    val resultInfo = authResult["result"]
                    if (!StringUtils.isEmpty(resultInfo)) {
                        dealResult(resultInfo, listener)
                    } else {
                        val memo = authResult["memo"]
                        if (!StringUtils.isEmpty(memo))
                            ToastUtils.showToast(memo)
                        else
                            listener?.requestErr("")
                    }
                } else {
                    listener?.requestErr("")
                }
            })
        }
        Thread(payRunnable).start()
    }

    /**
     * A null resultInfo returns without any callback. Otherwise the string is split on "&" and
     * each pair keeps the text after its first "=". For example, "success=true&auth_code=abc"
     * gives requestSuccess("abc"). A missing auth_code, or a success value other than exactly
     * "true", gives requestErr("").
     */
    private fun dealResult(resultInfo: String?, listener: RequestResultListener?) {
        val result: List<String> = resultInfo?.split("&") ?: return

        var code = ""
        var success = false
        for (key in result) {
            if (key.startsWith("success=")) {
                val value = key.substring(key.indexOf("=") + 1)
                if (value == "true") {
                    success = true
                }
            }
            if (key.startsWith("auth_code=")) {
                code = key.substring(key.indexOf("=") + 1)
            }
        }

        if (StringUtils.isEmpty(code) || !success) {
            listener?.requestErr("")
        } else {
            listener?.requestSuccess(code)
        }
    }


    /**
     * Posts the common params plus code and type to BIND_URL. A null body gives requestErr(""). An
     * empty body gives no callback. A JSON body with "code" equal to "0" shows the bind toast and
     * then calls requestSuccess(""). Any other body is passed whole to requestErr.
     */
    fun bindData(auth_code: String?, type: String, listener: RequestResultListener?) {
        val paramsMap = ParamsHelper.getCommonParams()
        val params = HashMap<String, String?>(paramsMap)

        params["code"] = auth_code
        params["type"] = type

        val observable = ApiClient.getService(ApiService::class.java).postForm(AgreementUrls.BIND_URL, params)
        ApiClient.requestWithRetry(0, observable, object : ApiClient.ResultCallback<ResponseBody> {
            override fun response(t: ResponseBody?) {
                // ResponseBody.string() consumes the stream, so the body is read only once and
                // then reused as bodyStr.
                val bodyStr = t?.string()
                if (bodyStr == null) {
                    listener?.requestErr("")
                    return
                }
                if (!StringUtils.isEmpty(bodyStr)) {
                    val jsonObject = JSONObject(bodyStr)
                    val code = jsonObject.optString("code")
                    if (code == "0") {
                        ToastUtils.showToast(R.string.bind_success)
                        listener?.requestSuccess("")
                    } else {
                        listener?.requestErr(bodyStr)
                    }
                }
            }

            override fun errCode(validTime: String?) {
                listener?.requestErr("")
            }

        })
    }


    /**
     * Passes the raw ResponseBody to the listener without parsing it, and forwards the errCode
     * value unchanged.
     */
    fun getGoldDetail(url: String, commonMap: Map<String, String>, listener: RequestResultListener) {

        val observable = ApiClient.getService(ApiService::class.java).goldDetail(url, commonMap)
        ApiClient.requestWithRetry(0, observable, object : ApiClient.ResultCallback<ResponseBody> {
            override fun response(t: ResponseBody?) {
                listener.requestSuccess(t)
            }

            override fun errCode(validTime: String?) {
                listener.requestErr(validTime)
            }

        })
    }


    /**
     * Works the same way as getGoldDetail, except the request is sent through postForm.
     */
    fun getSevendayBonus(url: String, commonMap: Map<String, String>, listener: RequestResultListener) {

        val observable = ApiClient.getService(ApiService::class.java).postForm(url, commonMap)
        ApiClient.requestWithRetry(0, observable, object : ApiClient.ResultCallback<ResponseBody> {
            override fun response(t: ResponseBody?) {
                listener.requestSuccess(t)
            }

            override fun errCode(validTime: String?) {
                listener.requestErr(validTime)
            }

        })
    }


    /**
     * The params map is built in the process step of RxHelper.subscribeAsync, and onSuccess posts
     * it to CASH_ORDER_URL. Both the response body and the error value go to the listener
     * unchanged.
     */
    fun createCashOrder(money: String, bonus: String, type: String, rid: String?, listener: RequestResultListener) {

        RxHelper.subscribeAsync("", object : RxHelper.ResultCallback<String, Map<String, String?>> {
            override fun process(t: String?): Map<String, String?> {
                val params = HashMap<String, String?>(ParamsHelper.getCommonParams())
                params.putAll(ParamsHelper.getCommonParams())
                params["money"] = money
                params["bonus"] = bonus
                params["type"] = type
                params["rid"] = rid

                // Records this order's money and type for getPayData before the request is sent,
                // so they are kept whether or not the order later succeeds.
                this@GoldToMoneyManager.money = money
                this@GoldToMoneyManager.type = type

                return params
            }

            override fun onSuccess(t: Map<String, String?>?) {
                val observable = ApiClient.getService(ApiService::class.java).postForm(AgreementUrls.CASH_ORDER_URL, t)
                ApiClient.requestWithRetry(0, observable, object : ApiClient.ResultCallback<ResponseBody> {
                    override fun response(t: ResponseBody?) {
                        listener.requestSuccess(t)
                    }

                    override fun errCode(validTime: String?) {
                        listener.requestErr(validTime)
                    }

                })
            }

        })
    }

}
