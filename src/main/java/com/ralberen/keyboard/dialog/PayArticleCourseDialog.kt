/*
 * Shows a full-width bottom dialog for buying one course item, and carries that purchase through
 * order creation, payment and an account refresh. The nested Builder inflates the layout, fills in
 * the image, name and a styled price, and keeps the two payment options as mutually exclusive
 * selected states. The confirm button sends a create-order request and passes the returned pay
 * content to PayModel. After a successful payment the account info is reloaded, the dialog is
 * dismissed and the PayResult from setPayResult is notified. Call create before show, because show
 * does nothing until create has built the dialog.
 */
package com.ralberen.keyboard.dialog

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.AppInstallChecker
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.biz.bean.ZYAccountInfo
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.bean.CourseBean
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderWechatBean
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils

class PayArticleCourseDialog : Dialog {

    /**
     * Both constructors are private, so instances come only from the nested Builder; create passes
     * the bottom dialog theme through this one.
     */
    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private constructor(context: Context) : super(context)

    /**
     * Serves as the one click listener for the close, both payment options and confirm views, and
     * keeps the view references that the payment callbacks use later.
     */
    class Builder(private val context: Context) : View.OnClickListener {
        // Set by create and read again by getOrder and dismiss, which use its type to choose the
        // tracking event id.
        var bean: CourseBean.CourseItemBean? = null

        private var ivImage: ImageView? = null
        private var tvName: TextView? = null
        private var tvPrice: TextView? = null
        private var tvAlipay: TextView? = null
        private var tvWxpay: TextView? = null
        private var tvOk: TextView? = null
        private var flLoading: View? = null

        // Null before create and after dismiss, so show and dismiss do nothing to a dialog outside
        // that window.
        private var dialogArticle: PayArticleCourseDialog? = null
        // Called only after a payment succeeds and the account refresh that follows it has
        // returned.
        private var payResult: PayResult? = null
        // Kept so dispose can remove the same instance that create registered.
        private var lifecycleObserver: LifecycleObserver? = null

        // Builds a new dialog each time it is called and returns this Builder so show can be
        // chained onto it.
        fun create(bean: CourseBean.CourseItemBean?): Builder {
            this.bean = bean

            dialogArticle = PayArticleCourseDialog(context, R.style.dialog_bottom_style)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_article_course, null)
            val width = ScreenUtils.getScreenWidth()
            // The width is applied both to the content view and to the window layout so the
            // bottom-gravity window spans the full screen width.
            dialogArticle?.setContentView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
            val window = dialogArticle?.window
            window?.let {
                it.setGravity(Gravity.BOTTOM)
                it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialogArticle?.setCanceledOnTouchOutside(true)

            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_alipay).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_wxpay).setOnClickListener(this)
            view.findViewById<View>(R.id.tv_ok).setOnClickListener(this)

            ivImage = view.findViewById(R.id.iv_image)
            tvName = view.findViewById(R.id.tv_name)
            tvPrice = view.findViewById(R.id.tv_price)
            tvAlipay = view.findViewById(R.id.tv_alipay)
            tvWxpay = view.findViewById(R.id.tv_wxpay)
            tvOk = view.findViewById(R.id.tv_ok)
            flLoading = view.findViewById(R.id.fl_loading)

            // Every way of closing the dialog, including an outside touch, the back key or
            // dismiss(), goes through here, so the lifecycle observer is always unregistered.
            dialogArticle?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    dispose()
                }
            })

            ImageLoader.loadRoundImage(context, ivImage, bean?.image, DensityUtils.dp2px(6))

            tvName?.text = bean?.name

            // Current price is highlighted and bold, original price is struck through
            val price = "\uFFE5${bean?.goods?.price ?: 0} \uFFE5${bean?.goods?.oPrice ?: 0}"
            // For a price of "12.9" and an original price of "19.9" the text is prefix + "12.9" +
            // space + prefix + "19.9", so length is 4 and the prefix of the original price sits at
            // index 6.
            val sp = SpannableStringBuilder(price)
            val priceColor = Color.parseColor("#FFAB00")
            val spColor = ForegroundColorSpan(priceColor)
            val sizeSp = AbsoluteSizeSpan(DensityUtils.dp2px(17))
            val styleSp = StyleSpan(android.graphics.Typeface.BOLD)
            val deleteSp = StrikethroughSpan()
            // Uses the same "0" fallback as the template above, so with a null price the span
            // offsets are computed for a one-character price.
            val length = (bean?.goods?.price ?: "0").length
            // Colors the first prefix and the current price, covering indices 0 to 5 exclusive in
            // the example.
            sp.setSpan(spColor, 0, 1 + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // Enlarges and bolds from the current price through the following space, covering
            // indices 1 to 6 exclusive in the example.
            sp.setSpan(sizeSp, 1, 2 + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            sp.setSpan(styleSp, 1, 2 + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            // Strikes through from the second prefix to the end, which marks the original price.
            sp.setSpan(deleteSp, 2 + length, sp.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tvPrice?.text = sp
            tvOk?.text = "${bean?.goods?.price ?: "0"}元/确认支付"

            // The isSelected flags are the only record of the chosen payment method, and getOrder
            // reads them; the first option starts selected.
            tvAlipay?.isSelected = true
            tvWxpay?.isSelected = false

            // The same type "2" check chooses the event id here, in getOrder and in dismiss, so
            // the show, pay and close events stay under one id.
            if (bean?.type.equals("2")) {
                EventTracker.getInstance().track("80000281", "page", "", "", "", "show")
            } else {
                EventTracker.getInstance().track("80000285", "page", "", "", "", "show")
            }

            // Dismisses the dialog when the host is destroyed, so it does not outlive its
            // activity.
            lifecycleObserver = object : LifecycleObserver{
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy(){
                    dismiss()
                }
            }
            // Only a FragmentActivity context gets this observer; with any other context the
            // dialog is not dismissed automatically.
            lifecycleObserver?.let {
                (context as? FragmentActivity)?.lifecycle?.addObserver(it)
            }

            return this
        }

        override fun onClick(v: View?) {
            when(v?.id){
                R.id.iv_close -> {
                    dismiss()
                }
                // Each option sets itself and clears the other, so exactly one of the two stays
                // selected.
                R.id.tv_alipay -> {
                    tvAlipay?.isSelected = true
                    tvWxpay?.isSelected = false
                }
                R.id.tv_wxpay -> {
                    tvAlipay?.isSelected = false
                    tvWxpay?.isSelected = true
                }
                R.id.tv_ok -> {
                    getOrder()
                }
            }
        }

        // Can be called before or after create, since the result is read only when a payment
        // completes.
        fun setPayResult(payResult: PayResult?): Builder {
            this.payResult = payResult
            return this
        }

        // Returns silently when the bean, its good id or its session id is missing, so no request
        // is sent without them.
        private fun getOrder() {
            if(bean == null) return
            if(bean?.good_id.isNullOrEmpty()) return
            if(bean?.sessionid.isNullOrEmpty()) return

            // This single read fixes the payment path for the whole request; a later tap on the
            // other option does not affect this order.
            val isAlipay = tvAlipay?.isSelected == true

            if (bean?.type.equals("2")) {
                EventTracker.getInstance().track("80000281", "page", "", bean?.sessionid, if(isAlipay) "1" else "", "show")
            } else {
                EventTracker.getInstance().track("80000285", "page", "", bean?.sessionid, if(isAlipay) "1" else "", "show")
            }

            // The two branches send the same parameters but parse the response into different bean
            // types.
            if(isAlipay){
                val map = mapOf(
                    Pair("commodityId", bean?.good_id),
                    Pair("payment", if (isAlipay) "ALIPAY" else "WXPAY"),
                    Pair("sessionid", bean?.sessionid)
                )
                HttpManager.request(ApiUrls.CREATE_ORDER, map, object : HttpCallback<PayOrderBean>(){
                    override fun onSuccess(bean: PayOrderBean?) {
                        // Stops only when the context is a BaseActivity that has been destroyed;
                        // any other context goes on.
                        if ((context as? BaseActivity)?.isDestroy() == true) return
                        if (bean == null) {
                            return
                        }
                        // With a context that is not an Activity the order is created but no
                        // payment starts.
                        if (context is Activity) {
                            // In this branch isAlipay is true, so the model is always created with
                            // "2"; the WeChat branch always passes "1".
                            PayModel.generalPayModel(if(isAlipay) "2" else "1")
                                .pay(context, "", false, bean.payContent, bean.orderId, null, object : PayResult {
                                    override fun onPayResult(
                                        orderId: String,
                                        isSuccess: Boolean,
                                        payType: String
                                    ) {
                                        // The loading overlay stays visible from here until the
                                        // account info has been reloaded.
                                        if (isSuccess) {
                                            flLoading?.let {
                                                ViewUtils.setVisible(it, true)
                                            }
                                            ToastUtils.showToast("支付成功")
                                            // Reloads the account so the purchase is reflected
                                            // before the caller is notified.
                                            LoginHelper.getAccountInfo(object :
                                                LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                                override fun onResult(accountInfo: ZYAccountInfo?) {
                                                    // Returns unless the context is a BaseActivity that
                                                    // is still alive, so with any other context the
                                                    // overlay stays and payResult is never called.
                                                    if ((context as? BaseActivity)?.isDestroy() != false) return
                                                    flLoading?.let {
                                                        ViewUtils.setVisible(it, false)
                                                    }
                                                    dismiss()
                                                    payResult?.onPayResult(orderId, isSuccess, payType)
                                                }
                                            })
                                        } else {
                                            // On a failed payment the checker receives a retry
                                            // listener; onAgain runs getOrder again, which sends a
                                            // new create-order request.
                                            AppInstallChecker.check(context,
                                                object :
                                                    PayFailDialog.Builder.OnPayAgainListener {
                                                    override fun onAgain(entranceId: String) {
                                                        getOrder()
                                                    }

                                                    override fun onClose() {

                                                    }
                                                })
                                        }
                                    }
                                })
                        }
                    }

                    // The server message is shown without any lifecycle check in this branch.
                    override fun onFailure(code: String, message: String) {
                        ToastUtils.showToast(message)
                    }
                })
            }else {
                val map = mapOf(
                    Pair("commodityId", bean?.good_id),
                    Pair("payment", if (isAlipay) "ALIPAY" else "WXPAY"),
                    Pair("sessionid", bean?.sessionid)
                )
                HttpManager.request(ApiUrls.CREATE_ORDER, map, object : HttpCallback<PayOrderWechatBean>(){
                    override fun onSuccess(bean: PayOrderWechatBean?) {
                        // Returns unless the context is a BaseActivity that is still alive, unlike
                        // the check in the Alipay branch.
                        if ((context as? BaseActivity)?.isDestroy() != false) return
                        if (bean == null) {
                            return
                        }
                        try {
                            // The WeChat response carries its pay content as an object, so it is
                            // serialized to a JSON string before it is handed to PayModel.
                            val data = JsonUtils.toJson(bean.payContent)
                            PayModel.generalPayModel(if(isAlipay) "2" else "1")
                                .pay(context as Activity, "", false, data, bean.orderId, null, object : PayResult {
                                    override fun onPayResult(
                                        orderId: String,
                                        isSuccess: Boolean,
                                        payType: String
                                    ) {
                                        if (isSuccess) {
                                            flLoading?.let {
                                                ViewUtils.setVisible(it, true)
                                            }
                                            ToastUtils.showToast("支付成功")
                                            LoginHelper.getAccountInfo(object :
                                                LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                                override fun onResult(accountInfo: ZYAccountInfo?) {
                                                    if ((context as? BaseActivity)?.isDestroy() != false) return
                                                    flLoading?.let {
                                                        ViewUtils.setVisible(it, false)
                                                    }
                                                    dismiss()
                                                    payResult?.onPayResult(orderId, isSuccess, payType)
                                                }
                                            })
                                        } else {
                                            AppInstallChecker.check(context as Activity,
                                                object :
                                                    PayFailDialog.Builder.OnPayAgainListener {
                                                    override fun onAgain(entranceId: String) {
                                                        getOrder()
                                                    }

                                                    override fun onClose() {
                                                    }
                                                })
                                        }
                                    }
                                })
                        } catch (e: Exception) {
                            // Catches both serialization errors and the cast above, so a broken
                            // response never escapes into HttpManager.
                            e.printStackTrace()
                            ToastUtils.showToast("支付失败，请重新支付")
                        }
                    }

                    override fun onFailure(code: String?, msg: String?) {
                        // Shows the error only while the host is a live BaseActivity.
                        if ((context as? BaseActivity)?.isDestroy() == false) {
                            ToastUtils.showToast(msg)
                        }
                    }
                })
            }
        }

        // Runs from the dismiss listener, and it catches any Throwable so that dismissing never
        // fails because of lifecycle removal.
        private fun dispose() {
            try {
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            }catch (e: Throwable){
                e.printStackTrace()
            }
        }

        // Records the close event on every call, even when the dialog is already gone, then
        // dismisses it and clears the reference, which also triggers dispose.
        fun dismiss() {
            try {
                if(bean?.type.equals("2")){
                    EventTracker.getInstance().track("80000281", "page", "", "", "","close")
                }else{
                    EventTracker.getInstance().track("80000285", "page", "","", "", "close")
                }
                // Clearing the reference means a later show call cannot bring back a dismissed
                // dialog.
                if (dialogArticle != null) {
                    dialogArticle?.dismiss()
                    dialogArticle = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Does nothing if create has not run or if dismiss has already cleared the dialog, and any
        // exception from showing it is only logged.
        fun show(){
            try {
                if (dialogArticle != null) {
                    dialogArticle?.show()
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
