/*
 * Shows a payment dialog with a styled price, lets the user pick one of two payment types (ALI_PAY
 * is preselected), and pays for one commodity. Tapping go-pay calls startPay, which creates an
 * order on the server and hands the returned pay content to PayModel with this dialog as the
 * PayResult receiver. PayModel reports back through onPayResult; on reported success
 * queryPayResult asks the server for the order status, otherwise the result is false. Each final
 * outcome goes through callbackResult, which dismisses the dialog and then invokes the callback.
 * setPayData should run before initView, because initPrice reads mPrice once.
 */
package com.ralberen.keyboard.view.vip

import com.ralberen.biz.utils.ParamsHelper
import android.view.View
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.view.BaseDialogFragment
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.dialog_pay.*

public class PayDialog() : BaseDialogFragment(), View.`OnClickListener`, PayResult {
  // Inserted verbatim between the prefix and the unit in initPrice, so the span offsets there
  // depend on its length.
  private var mPrice: String

  // An empty id makes the go-pay tap do nothing.
  private var mCommodityId: String

  // Invoked at most once per query or failed pay report, always after the dialog has been
  // dismissed.
  private var payResultCallback: ((Boolean) -> Unit)?

  private var mSelectType: String

  override fun getAddTag(): kotlin.String = javaClass.getSimpleName()

  override fun getStyle(): kotlin.Int = R.style.gold_task_dialog

  override fun getResourceId(): kotlin.Int = R.layout.dialog_pay

  // Both the label and the icon of each option get this listener, so tapping either one selects
  // that option.
  override fun initView() {
    initPrice()
    tv_wx_pay.setOnClickListener(this)
    iv_wx_pay_select.setOnClickListener(this)
    tv_ali_pay.setOnClickListener(this)
    iv_ali_pay_select.setOnClickListener(this)
    iv_close.setOnClickListener(this)
    tv_go_pay.setOnClickListener(this)
  }

  override fun getWidth(): kotlin.Int = android.view.WindowManager.LayoutParams.WRAP_CONTENT

  override fun getHeight(): kotlin.Int = android.view.WindowManager.LayoutParams.WRAP_CONTENT

  override fun getGravity(): kotlin.Int = android.view.Gravity.CENTER

  private fun initPrice() {
    val priceStr: kotlin.String = "支付￥" + mPrice + "元"
    val spannableString: android.text.SpannableString = android.text.SpannableString(priceStr.toString())
    // The second argument makes 30 a dip size rather than raw pixels.
    val size: android.text.style.AbsoluteSizeSpan = android.text.style.AbsoluteSizeSpan(30, true)
    val red: Int = android.graphics.Color.parseColor("#FF2C1F")
    val colorRed: android.text.style.ForegroundColorSpan = android.text.style.ForegroundColorSpan(red)
    // Enlarge the amount and color the currency sign with the amount, leaving the trailing unit as is
    spannableString.setSpan(size, 3, spannableString.length - 1, android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    // For price "30" the text is "支付￥30元", length 6, so the size span covers [3,5), which is "30",
    // and the color span covers [2,5), which is "￥30". An empty price leaves the size span empty.
    spannableString.setSpan(colorRed, 2, spannableString.length - 1, android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    tv_pay_price.text = spannableString
  }

  public override fun onClick(view: android.view.View?) {
    when (view?.id) {
      R.id.tv_wx_pay,
      R.id.iv_wx_pay_select -> {
        // Only the field changes here. The icons just mirror the choice, and startPay reads the
        // field.
        mSelectType = WX_PAY
        iv_wx_pay_select.setImageResource(R.drawable.ic_selected)
        iv_ali_pay_select.setImageResource(R.drawable.unread_policy_icon)
      }

      R.id.tv_ali_pay,
      R.id.iv_ali_pay_select -> {
        mSelectType = ALI_PAY
        iv_wx_pay_select.setImageResource(R.drawable.unread_policy_icon)
        iv_ali_pay_select.setImageResource(R.drawable.ic_selected)
      }

      R.id.iv_close -> {
        dismiss()
      }

      R.id.tv_go_pay -> {
        if (ViewUtils.isEmpty(mCommodityId)) {
          return
        }
        // A user who is not logged in gets no feedback, and the dialog stays open.
        if (LoginHelper.isLogin(AppUtils.getContext())) {
          startPay(mSelectType, mCommodityId)
          return
        }
      }

    }
  }

  // Client-side success is not trusted as final. The order is confirmed with the server first.
  // payType is not used.
  public override fun onPayResult(orderId: kotlin.String, success: kotlin.Boolean, payType: kotlin.String) {
    if (success) {
      queryPayResult(orderId)
    } else {
      callbackResult(false)
    }
  }

  private fun callbackResult(result: kotlin.Boolean) {
    // Dismissal happens before the callback, so the callback sees a closed dialog.
    dismiss()
    payResultCallback?.invoke(result)
  }

  private fun queryPayResult(orderId: kotlin.String) {
    val param: MutableMap<kotlin.String, kotlin.String> = ParamsHelper.getCommonParams()
    // Sent together with the common parameters from ParamsHelper.
    param.put("order_id", orderId)
    val apiService: ApiService = ApiClient.createServiceWithFlag(ApiService::class.java, true)
    val resultCall = apiService.withParams(ApiUrls.QUERY_PAY_URL, param)
    ApiClient.requestWithRetry(0, resultCall, object : ApiClient.ResultCallback<okhttp3.ResponseBody> {
      public override fun response(body: okhttp3.ResponseBody?) {
        // Once the activity is gone, the callback is never invoked for this order.
        if (getActivity() == null || getActivity()!!.isDestroyed) {
          return
        }
        val responseString: kotlin.String? = body?.string()
        if (responseString == null || !checkSuccess(responseString)) {
          callbackResult(false)
          return
        }

        val dataObj: org.json.JSONObject? = org.json.JSONObject(responseString.toString()).optJSONObject("data")
        // A missing status defaults to "-1", so it counts as not paid. A response with data.status
        // "1" yields true, and "0" yields false.
        val status: kotlin.String? = dataObj?.optString("status", "-1")
        callbackResult(status == "1")
      }

      public override fun errCode(errCode: kotlin.String?) {
        if (getActivity() == null || getActivity()!!.isDestroyed) {
          return
        }
        callbackResult(false)
      }

    })
  }

  // Failures here only show a toast and keep the dialog open so the user can retry. The result
  // callback is not invoked.
  private fun startPay(payType: kotlin.String, commodityId: kotlin.String) {
    val param: MutableMap<kotlin.String, kotlin.String> = ParamsHelper.getCommonParams()
    param.put("commodityId", commodityId)
    param.put("payment", payType)
    val apiService: ApiService = ApiClient.createServiceWithFlag(ApiService::class.java, true)
    val resultCall = apiService.withParams(ApiUrls.CREATE_ORDER_URL, param)
    ApiClient.requestWithRetry(0, resultCall, object : ApiClient.ResultCallback<okhttp3.ResponseBody> {
      public override fun response(body: okhttp3.ResponseBody?) {
        if (getActivity() == null || getActivity()!!.isDestroyed) {
          return
        }
        val responseString: kotlin.String? = body?.string()
        if (responseString == null || !checkSuccess(responseString)) {
          ToastUtils.show("创建订单失败，请重试")
          return
        }

        // checkSuccess has already confirmed that data exists, so dataObj is non-null here.
        val dataObj = org.json.JSONObject(responseString.toString()).optJSONObject("data")
        // optString returns an empty string for a missing key, and the isNotEmpty test rejects
        // that.
        var orderId: kotlin.String? = dataObj.optString("orderId")
        if (orderId == null || !ViewUtils.isNotEmpty(orderId)) {
          ToastUtils.show("创建订单失败，请重试")
          return
        }

        val payContent: kotlin.String? = dataObj.optString("payContent")
        if (payContent == null || !ViewUtils.isNotEmpty(payContent)) {
          ToastUtils.show("创建订单失败，请重试")
          return
        }

        // WX_PAY maps to "1", and any other type maps to "2".
        val payModel = PayModel.generalPayModel(if (payType == WX_PAY) "1" else "2")
        // Passing this@PayDialog routes PayModel's outcome back to onPayResult.
        payModel.pay(getActivity()!!, "", false, payContent, orderId.toString(), null, this@PayDialog)
      }

      public override fun errCode(errCode: kotlin.String?) {
        if (getActivity() == null || getActivity()!!.isDestroyed) {
          return
        }
        ToastUtils.show("创建订单失败，请重试")
      }

    })
  }

  // Returns true only when the top-level code is 0 and a data object is present. Both network
  // callbacks rely on this before reading data.
  private fun checkSuccess(responseString: kotlin.String): kotlin.Boolean {
    if (ViewUtils.isEmpty(responseString)) return false
    val bodyObj: org.json.JSONObject = org.json.JSONObject(responseString.toString())
    // A missing code defaults to -1 and is treated as failure.
    val code: Int = bodyObj.optInt("code", -1)
    if (code != 0) return false
    val data: org.json.JSONObject? = bodyObj.optJSONObject("data")
    return data != null
  }

  init {
    mPrice = ""
    mCommodityId = ""
    mSelectType = ALI_PAY
    payResultCallback = null
  }

  // Returns this so that setPayCallback and showing the dialog can be chained.
  public fun setPayData(price: kotlin.String, commodityId: kotlin.String): com.ralberen.keyboard.view.vip.PayDialog {
    this.mPrice = price
    this.mCommodityId = commodityId
    return this
  }

  public fun setPayCallback(callback: ((Boolean) -> Unit)?): com.ralberen.keyboard.view.vip.PayDialog {
    payResultCallback = callback
    return this
  }

  private companion object {
    /**
     * These strings are sent as the payment parameter when the order is created.
     */
    private val WX_PAY: kotlin.String = "WXPAY"

    private val ALI_PAY: kotlin.String = "ALIPAY"
  }

}
