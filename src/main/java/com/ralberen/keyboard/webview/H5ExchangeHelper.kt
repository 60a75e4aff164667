/*
 * Turns a web page's cash-out request into a backend order and reports the outcome back to named
 * page callbacks. commitPayOrder reads the callback names and the bonus, money and type params
 * from the page's JSONObject. commit then sends the order through commitOrderToService, which
 * wraps GoldToMoneyManager.createCashOrder and hands the response body to a CommitOrderInterface.
 * Code "1" refreshes login and signals pay success, and "-18" shows a captcha whose rid re-runs
 * commit with the same values. A private chain fetches a signing string, opens the Alipay request
 * with it and binds the returned auth code. State is one lazily created instance plus the captcha
 * dialog field, which release clears.
 */
package com.ralberen.keyboard.webview

import android.app.Activity
import android.os.RemoteException
import com.ralberen.keyboard.core.AgreementUrls
import com.ralberen.keyboard.core.AndroidInterface
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.AppLogger
import com.ralberen.keyboard.core.BizClientProvider
import com.ralberen.keyboard.core.CaptchaDialog
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RequestResultListener
import com.ralberen.keyboard.R
import com.ralberen.keyboard.webview.GoldToMoneyManager
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * The private constructor means instances only come from the companion.
 */
class H5ExchangeHelper private constructor() {
    companion object {
        private var instance: H5ExchangeHelper? = null
            private set(value) {
                field = value
            }

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        private fun getInstance(): H5ExchangeHelper? {
            if (instance == null) {
                instance = H5ExchangeHelper()
            }
            return instance
        }

        /**
         * The !! holds because getInstance assigns the field before it returns it.
         */
        fun get(): H5ExchangeHelper {
            return getInstance()!!
        }
    }

    /**
     * Kept in a field so the captcha listener can dismiss the dialog it was created with.
     */
    private var captchaDialog: CaptchaDialog? = null


    /**
     * SDK绑定回调
     */
    interface SdkBindInterface {
        fun onBindSuccess(result: String?)
        fun onBindFail(err: String?)
    }

    /**
     * commitOrderToService calls onCommitFail on a request error, a non-body result, an empty body
     * or a read error, and calls onCommitSuccess only with a non-empty body string.
     */
    interface CommitOrderInterface {
        /**
         * 提交订单失败
         *
         */
        fun onCommitFail()

        /**
         * 提交订单成功，拿回后端返回的数据
         *
         * @param result
         */
        fun onCommitSuccess(result: String?)
    }

    /**
     * Takes its request params from BizClientProvider and fails at once when they are null. Code
     * "0" with a non-empty oriSignstr moves on to aliSdkBind, and any other code reports failure.
     */
    @Throws(RemoteException::class)
    private fun bindAliSdk(activity: Activity?, listener: SdkBindInterface?) {
        val bizClient = BizClientProvider.getBusiness(ContextUtils.getContext())
        val params = bizClient?.all
        if (params == null) {
            listener?.onBindFail("")
            return
        }
        val service = ApiClient.getService(ApiService::class.java)
        ApiClient.requestWithRetry(
            0,
            service.post(AgreementUrls.ALIPAY_SIGN_URL, params as MutableMap<String, String>),
            object : ApiClient.ResultCallback<ResponseBody> {
                override fun response(data: ResponseBody?) {
                    if (data == null) {
                        return
                    }
                    try {
                        // string() reads the whole body. A read or JSON parse error is caught and
                        // only printed.
                        val json = JSONObject(data.string())
                        if ("0" == json.optString("code")) {
                            val authString = json.optString("oriSignstr")
                            if (!StringUtils.isEmpty(authString)) {
                                aliSdkBind(activity, authString, listener)
                            }
                        } else {
                            listener?.onBindFail("")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun errCode(errCode: String) {
                    listener?.onBindFail("")
                }

            },
        )
    }

    /**
     * 调起SDK绑定
     *
     */
    private fun aliSdkBind(activity: Activity?, code: String?, listener: SdkBindInterface?) {
        // A successful result is cast to String as the auth code, and a failed cast is swallowed.
        GoldToMoneyManager.getInstance().doRequestAliPay(activity, code, object : RequestResultListener {
            override fun requestSuccess(data: Any?) {
                if (data != null) {
                    try {
                        val authCode = data as String
                        // "1" is the pay type passed to the backend, per the type parameter's doc.
                        bindPayAccount(authCode, "1", listener)
                    } catch (ignored: Exception) {
                    }
                }
            }

            override fun requestErr(err: String) {
                listener?.onBindFail(err)
            }
        })
    }

    /**
     * 去打后端服务
     *
     * @param authCode  支付宝回调时的code
     * @param type      支付类型
     */
    private fun bindPayAccount(authCode: String?, type: String, listener: SdkBindInterface?) {
        GoldToMoneyManager.getInstance().bindData(authCode, type, object : RequestResultListener {
            override fun requestSuccess(data: Any) {
                // Success is reported with an empty string, whatever data the backend returned.
                listener?.onBindSuccess("")
            }

            override fun requestErr(err: String) {
                listener?.onBindFail(err)
            }

        })
    }

    /**
     * 提交订单
     *
     */
    fun commitPayOrder(activity: Activity?, jsHelper: AndroidInterface?, jsonObject: JSONObject) {
        // A missing callback name becomes "", which is then passed to jsHelper as the name.
        val callback = jsHelper?.getParam(jsonObject, "callback") ?: ""
        val failback = jsHelper?.getParam(jsonObject, "failback") ?: ""
        val params = jsonObject.optJSONObject("params")
        if (params == null) {
            jsHelper?.callback(failback, "参数异常")
            return
        }
        val bonus = params.optString("bonus")
        val money = params.optString("money")
        val type = params.optString("type")
        // All three must be non-empty. For example, bonus "10", money "" and type "1" sends
        // failback "参数异常" and makes no request.
        if (StringUtils.isEmpty(bonus) || StringUtils.isEmpty(money) || StringUtils.isEmpty(type)) {
            jsHelper?.callback(failback, "参数异常")
            return
        }
        // Paired with endRequest in commit's fail and success paths.
        jsHelper?.beginRequest()
        // The first attempt sends an empty rid. Only a captcha retry supplies a real rid.
        commit(activity, jsHelper, callback, failback, "", bonus, money, type)
    }


    private fun commit(
        activity: Activity?, jsHelper: AndroidInterface?, callback: String, failback: String,
        rid: String, bonus: String, money: String, type: String,
    ) {
        // createCashOrder takes money before bonus, the reverse of this call's order.
        commitOrderToService(bonus, money, type, rid, object : CommitOrderInterface {
            override fun onCommitFail() {
                jsHelper?.endRequest()
                jsHelper?.callback(failback, "")
            }

            override fun onCommitSuccess(result: String?) {
                try {
                    if (StringUtils.isEmpty(result)) {
                        jsHelper?.callback(failback, "")
                        return
                    }
                    jsHelper?.endRequest()
                    val json = JSONObject(result)
                    val res = json.optString("code")
                    // optString turns a numeric code into text, so both {"code":1} and
                    // {"code":"1"} reach this branch.
                    if ("1" == res) {
                        // 成功
                        LoginHelper.refreshLogin()
                        jsHelper?.onPaySuccess()
                    } else if ("-18" == res) {
                        // A missing or finishing activity cannot host the dialog, so the page gets
                        // no callback here.
                        if (activity == null || activity.isFinishing) return
                        // 验证码
                        captchaDialog =
                            CaptchaDialog(activity, R.style.WeslyDialog, object : CaptchaDialog.OnCaptchaListener {
                                // Retries with the captcha's rid and the original bonus, money and
                                // type. A second "-18" builds a new dialog and replaces the field.
                                override fun onCaptchaResult(rid: String) {
                                    captchaDialog?.dismiss()
                                    commit(
                                        activity,
                                        jsHelper,
                                        callback,
                                        failback,
                                        rid,
                                        bonus,
                                        money,
                                        type
                                    )
                                }
                            })
                        captchaDialog?.show()
                    } else {
                        // Any other code gives the raw body to the success callback, so the page
                        // reads the code itself.
                        jsHelper?.callback(callback, result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A JSON parse error in the result is reported to the page as a failure.
                    jsHelper?.callback(failback, "")
                }
            }
        })
    }

    /**
     * 提交服务器
     *
     * @param bonus
     * @param money
     * @param type
     * @param rid
     * @param listener
     */
    private fun commitOrderToService(
        bonus: String,
        money: String,
        type: String,
        rid: String,
        listener: CommitOrderInterface?
    ) {
        GoldToMoneyManager.getInstance()
            .createCashOrder(money, bonus, type, rid, object : RequestResultListener {
                override fun requestSuccess(data: Any?) {
                    // Anything but a ResponseBody counts as a failed cash-out, with a toast shown.
                    if (data == null || data !is ResponseBody) {
                        ToastUtils.show("提现失败")
                        listener?.onCommitFail()
                        return
                    }
                    try {
                        // A ResponseBody can be read only once, so the text is kept and passed on.
                        val result = data.string()
                        if (StringUtils.isEmpty(result)) {
                            ToastUtils.show(R.string.network_connect_error)
                            listener?.onCommitFail()
                            return
                        }
                        listener?.onCommitSuccess(result)
                    } catch (e: Exception) {
                        // A failure while reading the body is logged, then reported as a commit
                        // failure.
                        AppLogger.e("octopus", e.message)
                        listener?.onCommitFail()
                    }
                }

                override fun requestErr(err: String) {
                    ToastUtils.show(R.string.network_connect_error)
                    listener?.onCommitFail()
                }
            })
    }

    /**
     * 清理资源
     *
     */
    fun release() {
        // Only drops the reference. An open dialog is not dismissed here.
        captchaDialog = null
    }
}
