/*
 * Shows a bottom-sheet payment picker for one membership product, lets the user choose Alipay or
 * WeChat Pay, requests an order from the server and hands the returned pay content to PayModel.
 * The nested Builder holds all the state. create must run first: it inflates the views and
 * registers a lifecycle observer on the hosting FragmentActivity. After that, show displays the
 * dialog, and every tap goes through onClick into getOrder. On a successful payment the builder
 * refreshes account info, dismisses itself, forwards the result to the PayResult given to
 * setPayResult and opens PaySuccessDialog. For Alipay signing, getOrder launches an external
 * intent instead, and the observer's onResume picks up the outcome when the activity comes back.
 */
package com.ralberen.keyboard.dialog

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.AppInstallChecker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.biz.bean.ZYAccountInfo
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderContentBean
import com.ralberen.keyboard.bean.PayOrderWechatBean
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayOrderModel
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.net.URLEncoder

/**
 * Both constructors are private, so instances come only from Builder.create, which uses the
 * bottom-sheet theme constructor.
 */
class PayTypeDialog : Dialog {
    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private constructor(context: Context) : super(context)

    /**
     * The builder is also the click listener for every clickable view in the layout, so all taps
     * arrive in onClick.
     */
    class Builder(private val context: Context) : View.OnClickListener {
        // Set by create and cleared by dismiss; once it is null, show and dismiss do nothing, so a
        // dismissed builder cannot be shown again.
        private var dialog: PayTypeDialog? = null
        private var goodsBean: PhraseVipGoodsBean.SvipGoodsListBean? = null
        // Taken from create's isFree argument. It turns on the sign button, hides WeChat, rejects
        // non-Alipay orders and adds syncUrl to the request.
        private var isSignRequest: Boolean = false // 是否是免密签约
        // Sent as is_trial only on Alipay orders; create forces it to "1" when the price is below
        // 100.
        private var isTrial: String = "1"  // 是否为试用 1:试用 0:不是试用（直接续费）
        private var entranceId: String = "" // 渠道号
        // These flags record the requested visibility even before the views exist; create applies
        // them once the layout is inflated.
        private var isAlipayVisible = true
        private var isWxpayVisible = true
        // Outer callback told about success, both from the normal pay flow and from the sign check
        // in onResume.
        private var payResult: PayResult? = null
        // Saved when the Alipay sign intent is launched, so that onResume can report the order id
        // and pay type "2".
        private var signOrderId: String? = null
        private var signPayType: String? = null

        // Time of the last accepted order request or server reply; getOrder uses it to drop
        // repeats within 1000 ms.
        private var clickTime: Long = 0
        private var lifecycleObserver: LifecycleObserver? = null
        // Not the same as isSignRequest: it is true only between launching the external sign
        // intent and the next ON_RESUME, which clears it.
        private var isFree = false
        // Created on the first getOrder and reused for later orders.
        private var payOrderModel: PayOrderModel? = null

        //region views
        private var tvGoods: TextView? = null
        private var tvPrice: TextView? = null
        private var tvAlipay: TextView? = null
        private var tvWxpay: TextView? = null
        private var viewTypeLine: View? = null
        private var tvPayPrice: TextView? = null
        private var btSignOk: Button? = null
        // Loading overlay; while it is visible, onClick ignores every tap.
        private var flLoading: View? = null
        //endregion

        fun create(
            goodsBean: PhraseVipGoodsBean.SvipGoodsListBean?,
            isFree: Boolean = false,
            is_trial: Boolean = true,
            entranceId: String // 渠道号
        ): PayTypeDialog.Builder {
            // create stores the arguments, builds the dialog and binds its views. It must run
            // before show, and before setAlipayVisible or setWxpayVisible can change anything on
            // screen.
            this.goodsBean = goodsBean
            this.isSignRequest = isFree
            this.isTrial = if (is_trial) "1" else "0"
            this.entranceId = entranceId

            // A missing or unparsable price counts as 0.0. Example: price "30" gives 30.0 < 100,
            // so is_trial becomes "1" and WeChat is hidden. Price "128" keeps the caller's trial
            // flag and both options. At this point the views are still null, so setWxpayVisible
            // only stores the flag.
            if (goodsBean?.price?.toDoubleOrNull() ?: 0.0 < 100) {
                this.isTrial = "1"
                setWxpayVisible(false)
            }

            dialog = PayTypeDialog(context, R.style.dialog_bottom_style)

            val view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type, null)
            val width = ScreenUtils.getScreenWidth()
            dialog?.setContentView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))

            val window = dialog?.window
            window?.let {
                it.setGravity(Gravity.BOTTOM)
                it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Back presses and outside taps cannot close the dialog; the user leaves through the
            // iv_cancel confirmation.
            dialog?.setCancelable(false)

            view.findViewById<View>(R.id.iv_cancel).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_alipay).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_wxpay).setOnClickListener(this)
            view.findViewById<View>(R.id.bt_pay).setOnClickListener(this)
            view.findViewById<View>(R.id.bt_sign_ok).setOnClickListener(this)

            flLoading = view.findViewById(R.id.fl_loading)
            tvGoods = view.findViewById(R.id.tv_goods)
            tvPrice = view.findViewById(R.id.tv_price)
            tvAlipay = view.findViewById(R.id.tv_alipay)
            tvWxpay = view.findViewById(R.id.tv_wxpay)
            viewTypeLine = view.findViewById(R.id.view_type_line)
            tvPayPrice = view.findViewById(R.id.tv_pay_price)
            btSignOk = view.findViewById(R.id.bt_sign_ok)

            // Every dismissal, including the one from dismiss(), unregisters the observer, so the
            // activity stops calling back into this builder.
            dialog?.setOnDismissListener { removeLifecycleObserver() }

            // Tied to the hosting activity: destroy closes the dialog, and resume checks the
            // result of a pending Alipay sign.
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    // Only after returning from the Alipay sign page
                    if (!this@Builder.isFree)
                        return

                    // Cleared before the async lookup, so a second resume while it runs does not
                    // start another check.
                    this@Builder.isFree = false
                    flLoading?.setVisible(true)
                    LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                        override fun onResult(data: ZYAccountInfo?) {
                            // isDestroy != false is also true when the context is not a
                            // BaseActivity (the safe call yields null). In that case the callback
                            // returns without touching the views.
                            val isContextError = (context as? BaseActivity)?.isDestroy != false
                            if (isContextError)
                                return
                            flLoading?.setVisible(false)

                            // Null data means the lookup failed; the toast tells the user to exit
                            // and refresh the user info if the payment already went through.
                            if (data == null) {
                                ToastUtils.showToast("获取结果失败，如果已经成功支付，请退出后刷新用户信息")
                                return
                            }

                            // Success is judged only by LoginHelper.isLogin after the refresh. The
                            // order id and pay type come from the fields saved in getOrder, and
                            // fall back to empty strings.
                            if (LoginHelper.isLogin()) {
                                dismiss()
                                payResult?.onPayResult(signOrderId ?: "", true, signPayType ?: "")

                                // svip_type "8" picks the lifetime title; any other value, or
                                // missing goods, picks the super member title.
                                PaySuccessDialog.Builder(context).create(
                                    if (goodsBean?.custom?.svip_type == "8") "终生会员" else "超级会员"
                                ).show()
                            } else {
                                // The retry listener's onAgain orders the same goods again, using
                                // the entranceId that the listener passes in, or dismisses when
                                // there are no goods; onClose does nothing.
                                AppInstallChecker.check(context as Activity, object : PayFailDialog.Builder.OnPayAgainListener {
                                    override fun onAgain(entranceId: String) {
                                        if (goodsBean != null) {
                                            getOrder(goodsBean, entranceId)
                                        } else
                                            dismiss()
                                    }

                                    override fun onClose() {
                                    }

                                })
                            }
                        }
                    }, true)
                }
            }
            // Registered only when the context is a FragmentActivity; otherwise neither the
            // destroy handling nor the sign-result check ever runs.
            lifecycleObserver?.let {
                (context as? FragmentActivity)?.lifecycle?.addObserver(it)
            }

            tvGoods?.text = goodsBean?.commodityName ?: ""
            tvPayPrice?.text = goodsBean?.price ?: "0.00"

            // A sign request shows the sign button and grey wording for a free trial with a
            // renewal price. Otherwise the plain price is shown in dark text.
            if (isSignRequest) {
                btSignOk?.setVisible(true)
                tvPrice?.text = "免费试用3天后按${goodsBean?.price ?: "0.00"}元续费"
                tvPrice?.setTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_CCCCCC))
            } else {
                btSignOk?.setVisible(false)
                tvPrice?.text = "￥${goodsBean?.price ?: "0.00"}"
                tvPrice?.setTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
            }

            // The divider between the two options is shown only when both are visible.
            viewTypeLine?.setVisible(isAlipayVisible && isWxpayVisible)
            tvAlipay?.setVisible(isAlipayVisible)
            tvWxpay?.setVisible(isWxpayVisible)

            // Alipay is selected by default when it is visible, otherwise WeChat. Example:
            // setAlipayVisible(false) called before create hides Alipay, so WeChat becomes the
            // selected option.
            tvAlipay?.isSelected = tvAlipay?.visibility == View.VISIBLE
            tvWxpay?.isSelected = !(tvAlipay?.isSelected ?: false)
            // WeChat is hidden for sign requests after the default has been chosen; getOrder still
            // rejects any sign request that is not Alipay.
            if (isSignRequest) {
                tvWxpay?.setVisible(false)
            }

            return this
        }

        override fun onClick(v: View?) {
            // No second order can start while the account refresh runs.
            if (flLoading?.visibility == View.VISIBLE)
                return

            when (v?.id) {
                // Opens a confirmation dialog. Its onAgain dismisses this dialog, and its onCancel
                // places the order.
                R.id.iv_cancel -> PayTypeCancelDialog.Builder(context).create().setOnAgainListener(object : PayTypeCancelDialog.OnAgainListener { // 关闭支付弹窗
                    override fun onAgain() {
                        dismiss()
                    }

                    override fun onCancel() {
                        getOrder(goodsBean, entranceId)
                    }

                }).show()
                R.id.bt_pay -> getOrder(goodsBean, entranceId) // 支付
                R.id.tv_alipay -> {  // 选择支付宝
                    // The selection switches only when the other option is visible, so a lone
                    // option can never be deselected.
                    if (tvWxpay?.visibility == View.VISIBLE) {
                        tvAlipay?.isSelected = true
                        tvWxpay?.isSelected = false
                    }
                }
                R.id.tv_wxpay -> {  // 选择微信支付
                    if (tvAlipay?.visibility == View.VISIBLE) {
                        tvAlipay?.isSelected = false
                        tvWxpay?.isSelected = true
                    }
                }
                // The sign button uses the same order path; isSignRequest decides the extra
                // parameters.
                R.id.bt_sign_ok -> getOrder(goodsBean, entranceId) // 免密支付
            }
        }

        // getOrder checks the chosen method, builds the order parameters and requests pay content
        // from PAY_ORDER_URL. It is also the retry target of the fail listeners. It returns
        // silently when the goods are null.
        fun getOrder(svipGoodsListBean: PhraseVipGoodsBean.SvipGoodsListBean?, entranceId: String) {
            if (svipGoodsListBean == null)
                return

            // The method is read from the Alipay view's selected state; anything else is treated
            // as WeChat.
            val isAlipay = tvAlipay?.isSelected == true
            if (!isAlipay && !AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                ToastUtils.showToast("您未安装微信，请安装后再支付")
                return
            }
            if (!isAlipay && isSignRequest){
                ToastUtils.showToast("签约只支持支付宝")
                return
            }

            // Debounce. Example: with clickTime 10000, a call at 10500 is dropped and a call at
            // 11200 goes through. Math.abs also drops calls while the clock reads up to 1000 ms
            // behind clickTime.
            if (Math.abs(System.currentTimeMillis() - clickTime) < 1000)
                return
            clickTime = System.currentTimeMillis()

            val params = HashMap<String, String?>()
            params["commodityId"] = svipGoodsListBean.commodityId
            params["payment"] = if (isAlipay) "ALIPAY" else "WXPAY"
            params["show_id"] = svipGoodsListBean.showId.toString()
            params["entranceId"] = entranceId
            // is_trial is sent only for Alipay, so "1" == params["is_trial"] later is always false
            // on the WeChat path.
            if (isAlipay) {
                params["is_trial"] = isTrial
            }
            if (isSignRequest) {
                params["syncUrl"] = "scheme://app.example/alipaySignResult"
            }

            if (payOrderModel == null)
                payOrderModel = PayOrderModel()

            if (isAlipay) {
                payOrderModel?.getAlipay(ApiUrls.PAY_ORDER_URL, params, object : HttpCallback<PayOrderBean>() {
                    override fun onSuccess(t: PayOrderBean?) {
                        // The reply also refreshes clickTime, so taps within 1000 ms of the
                        // response are dropped too.
                        clickTime = System.currentTimeMillis()
                        val isContextError = (context as? BaseActivity)?.isDestroy != false
                        if (isContextError || t == null)
                            return

                        try {
                            // For a trial Alipay order, payContent is JSON that wraps the real
                            // content; otherwise payContent is used as is.
                            var content = if ("1" == isTrial && isAlipay) {
                                val payOrderContentBean = JsonUtils.fromJson(t.payContent, PayOrderContentBean::class.java)

                                // Sign path: it sets isFree so that onResume checks the result,
                                // saves the order id and pay type "2", and launches a VIEW intent.
                                // That intent carries the part of the content before the first
                                // "?", URL-encoded as UTF-8. It then returns without calling
                                // PayModel.
                                if (isSignRequest) {
                                    isFree = true
                                    signPayType = "2"
                                    signOrderId = t.orderId
                                    val url = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=${URLEncoder.encode(
                                            payOrderContentBean?.content?.substringBefore("?"), "UTF-8")}"
                                    (context as? Activity)?.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                                    return
                                } else {
                                    payOrderContentBean?.content ?: ""
                                }
                            } else {
                                t.payContent
                            }

                            // On this branch isAlipay is always true, so "2" is passed. The
                            // dingyue value comes from the goods, or is empty when missing.
                            PayModel.generalPayModel(if (isAlipay) "2" else "1").pay(
                                    (context as Activity), goodsBean?.custom?.dingyue ?: "",
                                    "1" == params["is_trial"], content, t.orderId, entranceId, object : PayResult {
                                override fun onPayResult(orderId: String, success: Boolean, payType: String) {
                                    // On success the overlay blocks taps while account info
                                    // refreshes. The dialog then closes, the result is forwarded
                                    // and the success dialog opens even when the refresh returned
                                    // no data; null data only adds a toast.
                                    if (success) {
                                        flLoading?.setVisible(true)

                                        LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                            override fun onResult(data: ZYAccountInfo?) {
                                                val isContextError = (context as? BaseActivity)?.isDestroy != false
                                                if (isContextError)
                                                    return
                                                flLoading?.setVisible(false)

                                                dismiss()
                                                payResult?.onPayResult(orderId, success, payType)

                                                PaySuccessDialog.Builder(context).create(
                                                        if (goodsBean?.custom?.svip_type == "8") "终生会员" else "超级会员"
                                                ).show()

                                                if (data == null) {
                                                    ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                }
                                            }
                                        }, true)
                                    } else {
                                        // On failure the retry listener reorders the same goods
                                        // with the entranceId it supplies.
                                        AppInstallChecker.check(context, object : PayFailDialog.Builder.OnPayAgainListener {
                                            override fun onAgain(entranceId: String) {
                                                getOrder(svipGoodsListBean, entranceId)
                                            }

                                            override fun onClose() {
                                            }

                                        })
                                    }
                                }
                            }
                            )
                        } catch (e: Exception) {
                            // Any exception while parsing or starting the payment is logged and
                            // reported by toast, and the dialog stays open.
                            e.printStackTrace()
                            ToastUtils.showToast("支付失败，请重新支付")
                        }
                    }

                    // Server errors show the returned message, unless the context is gone or is
                    // not a BaseActivity.
                    override fun onFailure(errCode: String?, message: String?) {
                        val isContextError = (context as? BaseActivity)?.isDestroy != false
                        if (isContextError)
                            return
                        ToastUtils.showToast(message)
                    }
                })
            } else {
                if (!AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                    ToastUtils.showToast("您未安装微信，请安装后再支付")
                    return
                }

                payOrderModel?.getWxPay(ApiUrls.PAY_ORDER_URL, params, object : HttpCallback<PayOrderWechatBean>() {
                    override fun onSuccess(t: PayOrderWechatBean?) {
                        clickTime = System.currentTimeMillis()
                        val isContextError = (context as? BaseActivity)?.isDestroy != false
                        if (isContextError || t == null)
                            return
                        try {
                            // The WeChat pay content object is turned back into a JSON string,
                            // because PayModel takes a string.
                            val content = JsonUtils.toJson(t.payContent)
                            // Here isAlipay is always false, so "1" is passed, and the trial
                            // argument is false.
                            PayModel.generalPayModel(if (isAlipay) "2" else "1").pay(
                                    (context as Activity), goodsBean?.custom?.dingyue ?: "",
                                    "1" == params["is_trial"], content, t.orderId, entranceId, object : PayResult {
                                override fun onPayResult(orderId: String, success: Boolean, payType: String) {
                                    if (success) {
                                        flLoading?.setVisible(true)

                                        LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                            override fun onResult(data: ZYAccountInfo?) {
                                                val isContextError = (context as? BaseActivity)?.isDestroy != false
                                                if (isContextError)
                                                    return
                                                flLoading?.setVisible(false)

                                                dismiss()
                                                payResult?.onPayResult(orderId, success, payType)

                                                PaySuccessDialog.Builder(context).create(
                                                        if (goodsBean?.custom?.svip_type == "8") "终生会员" else "超级会员"
                                                ).show()

                                                if (data == null) {
                                                    ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                }
                                            }
                                        }, true)
                                    } else {
                                        AppInstallChecker.check(context, object : PayFailDialog.Builder.OnPayAgainListener {
                                            override fun onAgain(entranceId: String) {
                                                getOrder(svipGoodsListBean, entranceId)
                                            }

                                            override fun onClose() {
                                            }

                                        })
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtils.showToast("支付失败，请重新支付")
                        }

                    }

                    override fun onFailure(errCode: String?, message: String?) {
                        val isContextError = (context as? BaseActivity)?.isDestroy != false
                        if (isContextError)
                            return
                        ToastUtils.showToast(message)
                    }
                })
            }
        }

        // Before create this only stores the flag. Afterwards it updates the views, and moves the
        // selection to WeChat if Alipay was hidden while selected.
        fun setAlipayVisible(isVisible: Boolean): Builder {
            this.isAlipayVisible = isVisible
            if (viewTypeLine == null)
                return this

            viewTypeLine?.setVisible(isAlipayVisible && isWxpayVisible)
            tvAlipay?.setVisible(isAlipayVisible)

            if (tvAlipay?.visibility != View.VISIBLE && tvAlipay?.isSelected == true) {
                tvAlipay?.isSelected = false
                tvWxpay?.isSelected = true
            }
            return this
        }

        // Mirror of setAlipayVisible: hiding WeChat while it is selected moves the selection to
        // Alipay.
        fun setWxpayVisible(isVisible: Boolean): Builder {
            this.isWxpayVisible = isVisible
            if (viewTypeLine == null)
                return this

            viewTypeLine?.setVisible(isAlipayVisible && isWxpayVisible)
            tvWxpay?.setVisible(isWxpayVisible)

            if (tvWxpay?.visibility != View.VISIBLE && tvWxpay?.isSelected == true) {
                tvAlipay?.isSelected = true
                tvWxpay?.isSelected = false
            }
            return this
        }

        // Returns the builder so it can be chained after create.
        fun setPayResult(payResult: PayResult?): Builder {
            this.payResult = payResult
            return this
        }

        // Any Throwable from the lifecycle removal is logged, so dismissal never fails because of
        // it.
        private fun removeLifecycleObserver() {
            try {
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // Clearing dialog makes repeat calls no-ops. The dialog's dismiss also fires the listener
        // that removes the lifecycle observer.
        fun dismiss() {
            try {
                if (dialog != null) {
                    dialog?.dismiss()
                    dialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Does nothing before create or after dismiss, because dialog is null then.
        fun show() {
            try {
                if (dialog != null) {
                    dialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
