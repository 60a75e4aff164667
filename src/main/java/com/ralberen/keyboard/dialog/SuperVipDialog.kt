/*
 * Builds and runs a bottom sheet that sells membership goods. It loads the goods list from the
 * server, lets the user pick a good and a payment channel, shows a looping countdown and a pulsing
 * pay button, and turns a confirmed choice into an Alipay or WeChat payment. The companion's show
 * debounces calls and hands off to a private Builder, whose create wires the dialog, binds views,
 * registers a lifecycle observer, starts the timer and fetches goods before show displays it. The
 * adapter's selectedPosition and the isSelected flags of the two payment views form the shared
 * state that updateSelectedUI, onClick and getOrder read and rewrite, and every dismissal ends in
 * dispose.
 */
package com.ralberen.keyboard.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.CountDownTimer
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.AppInstallChecker
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.bean.ZYAccountInfo
import com.ralberen.biz.utils.SpannableStringBuilderUtil
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.adapter.CommonPagerAdapter
import com.ralberen.keyboard.adapter.SuperVipGoodsAdapter
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderContentBean
import com.ralberen.keyboard.bean.PayOrderWechatBean
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayOrderModel
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.AppContextUtils
import com.donkingliang.imageselector.R as ImageSelectorR

/**
 * 超级会员弹窗
 */
class SuperVipDialog private constructor(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    /**
     * Holds the entry points. clickTime lives here, so the one-second guard in show covers every
     * caller in the process rather than a single dialog.
     */
    companion object {
        /**
         * 是否可以弹出开通VIP弹窗
         */
        fun canOpenVip(): Boolean {
            // Because && binds tighter than ||, this evaluates as (not logged in and phone login)
            // or WeChat login. Any WeChat login therefore returns true, whatever isLogin reports.
            return !LoginHelper.isLogin() && LoginHelper.isPhoneLogin(AppContextUtils.getContext()) || LoginHelper.isWechatLogin(
                AppContextUtils.getContext()
            )
        }

        /**
         * Epoch milliseconds of the last accepted show call. It starts at 0, so the first call
         * passes the guard.
         */
        var clickTime: Long = 0

        /**
         * 展示弹窗
         */
        fun show(activity: Activity, entranceId: String? = null, isAutoJump: Boolean = true) {
            // Calls less than 1000 ms after the last accepted one are dropped before any dialog is
            // built, and Math.abs also drops a call when the clock has moved back by under a
            // second. For example, taps at t=5000 and t=5600 open one dialog, and a tap at t=6100
            // opens a second one, because 6100 minus 5000 is 1100.
            val currentTimeMillis = System.currentTimeMillis()
            if (Math.abs(currentTimeMillis - clickTime) < 1000) {
                return
            }
            // Only accepted calls move the timestamp, so the window is measured from the last
            // dialog opened, not from the last tap.
            clickTime = System.currentTimeMillis()
            // create fills the dialog before show displays it. No dismiss listener is set on this
            // path.
            Builder(activity)
                .create(entranceId)
                .show()
        }

    }

    /**
     * Owns one dialog instance and all its view references, and is the single click listener for
     * every clickable view. create builds a fresh SuperVipDialog each time, so this state lasts
     * only as long as one dialog.
     */
    private class Builder(context: Activity) : View.OnClickListener {
        private var context: Activity = context
        /**
         * Set in create and cleared to null by dispose and by the ON_DESTROY observer. After that,
         * dismiss and show do nothing.
         */
        private var dialog: SuperVipDialog? = null
        private var rootLayout: View? = null
        /**
         * The entrance id passed to tracking and to the order request. It is empty when there is
         * no entrance, and otherwise the given id with "_new" appended.
         */
        private var statEntranceId: String? = null
        private var entranceId: String? = null

        private var animatorSet: AnimatorSet? = null
        /**
         * Its selectedPosition is the chosen good's index into data. getGoods, updateSelectedUI,
         * onClick and getOrder all read the chosen good through it, falling back to index 0.
         */
        private var superVipGoodsAdapter: SuperVipGoodsAdapter? = null
        private var recyclerView: RecyclerView? = null
        /**
         * Created on the first getOrder and reused afterwards, so its isRequest flag carries over
         * between payment attempts within this dialog.
         */
        private var payOrderModel: PayOrderModel? = null
        private var viewIndicator: View? = null
        private var viewPager: ViewPager? = null
        /**
         * The isSelected flags of viewAlipay and viewWxpay encode the payment channel, and the
         * code keeps at most one of them selected. getOrder treats anything other than a selected
         * Alipay view as WeChat.
         */
        private var viewAlipay: View? = null
        private var viewWxpay: View? = null
        private var tvWxpay: TextView? = null
        private var tvTitleTips: TextView? = null
        private var tvCoupon: TextView? = null
        private var ivTips: ImageView? = null
        private var tvTips: TextView? = null
        private var tvCouponTips: TextView? = null
        private var viewCouponHeight: View? = null
        /**
         * Separate from the companion's clickTime. This one debounces getOrder and is also
         * refreshed when an order response arrives.
         */
        private var clickTime: Long = 0
        /**
         * Replaced each time startCountDownTime runs, including the restart from onFinish, so
         * dispose cancels whichever timer is current.
         */
        private var countDownTimer: CountDownTimer? = null
        private var tvTimeHour: TextView? = null
        private var tvTimeMin: TextView? = null
        private var tvTimeSecond: TextView? = null
        private var tvAgreementToggle: TextView? = null
        private var viewTimeBg: View? = null
        private var viewOkBg: View? =
            null
        private var tvOk: TextView? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        /**
         * Overlay shown during the goods request, the order request and the account refresh after
         * payment. flError takes its place when the goods request fails.
         */
        private var flLoading: FrameLayout? = null
        private var flError: FrameLayout? = null

        /**
         * Kept in a field so dispose can remove the same instance that create added to the
         * activity's lifecycle.
         */
        private var lifecycleObserver: LifecycleObserver? = null

        /**
         * Only builds the dialog; callers must call show afterwards. The steps run in a fixed
         * order: dialog and window setup, observer registration, initView to bind views, then
         * initData. initData needs the bound views for the timer and the loading overlay.
         */
        fun create(entranceId: String? = null): Builder {
            this.entranceId = entranceId
            // For example, "home" becomes "home_new", while null or "" becomes "".
            statEntranceId = if (TextUtils.isEmpty(entranceId)) {
                ""
            } else {
                "${entranceId}_new"
            }
            dialog = SuperVipDialog(context, R.style.dialog_bottom_style)
            // Inflated with a null parent, so the explicit layout params in setContentView and
            // setLayout are what give the sheet the full screen width.
            rootLayout = LayoutInflater.from(context).inflate(R.layout.dialog_super_vip, null)
            val width = ScreenUtils.getScreenWidth()
            val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootLayout?.let { dialog?.setContentView(it, layoutParams) }
            val window = dialog?.window
            // Anchors the sheet to the bottom at full width, with its height wrapping the content.
            window?.setGravity(Gravity.BOTTOM)
            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Back presses and outside touches do not close the dialog. It closes through dismiss,
            // which the close button, a successful payment and activity destruction call.
            dialog?.setCancelable(false)
            // Every dismissal, whatever its cause, first notifies the external listener and then
            // runs dispose to stop the timer and the animation.
            dialog?.setOnDismissListener { dialog ->
                onDismissListener?.onDismiss(dialog)
                dispose()
            }
            // Ties the dialog to the host's lifetime: on ON_DESTROY it dismisses, which runs
            // dispose through the dismiss listener, and then clears the dialog reference.
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                    this@Builder.dialog = null
                }
            }
            // Registered only when the context is a FragmentActivity. For other activities,
            // nothing here closes the dialog when the activity is destroyed.
            lifecycleObserver?.let {
                (context as? FragmentActivity)?.lifecycle?.addObserver(it)
            }
            initView()
            initData()
            // The show event is tracked here at build time, before show has displayed anything.
            EventTracker.getInstance().track("80000325", "page", "", "", statEntranceId, "show")
            return this
        }

        /**
         * Looks up views, routes every clickable view to this Builder's onClick, sets the initial
         * selections and starts the pay button animation. It must run before initData and before
         * any network callback touches the views.
         */
        private fun initView() {
            recyclerView = rootLayout?.findViewById(R.id.recyclerView)
            tvTitleTips = rootLayout?.findViewById(R.id.tv_title_tips)
            viewTimeBg = rootLayout?.findViewById(R.id.view_time_bg)
            tvTimeHour = rootLayout?.findViewById(R.id.tv_time_hour)
            tvTimeMin = rootLayout?.findViewById(R.id.tv_time_min)
            tvTimeSecond = rootLayout?.findViewById(R.id.tv_time_second)
            viewTimeBg = rootLayout?.findViewById(R.id.view_time_bg)
            tvCoupon = rootLayout?.findViewById(R.id.tv_coupon)
            ivTips = rootLayout?.findViewById(R.id.iv_tips)
            tvTips = rootLayout?.findViewById(R.id.tv_tips)
            tvCouponTips = rootLayout?.findViewById(R.id.tv_coupon_tips)
            viewCouponHeight = rootLayout?.findViewById(R.id.view_coupon_height)
            viewPager = rootLayout?.findViewById(R.id.viewPager)
            viewIndicator = rootLayout?.findViewById(R.id.view_indicator)
            tvWxpay = rootLayout?.findViewById(R.id.tv_wxpay)
            viewAlipay = rootLayout?.findViewById(R.id.view_alipay)
            viewWxpay = rootLayout?.findViewById(R.id.view_wxpay)
            tvOk = rootLayout?.findViewById(R.id.tv_ok)
            viewOkBg = rootLayout?.findViewById(R.id.view_ok_bg)
            tvAgreementToggle = rootLayout?.findViewById(R.id.tv_agreement_toggle)
            flLoading = rootLayout?.findViewById(R.id.fl_loading)
            flError = rootLayout?.findViewById(R.id.fl_error)
            // The reload button comes from the image selector library's id space, which is why
            // onClick matches it through ImageSelectorR.
            rootLayout?.findViewById<View>(ImageSelectorR.id.layout_error_reload)?.setOnClickListener(this)
            rootLayout?.findViewById<View>(R.id.tv_agreement_service)?.setOnClickListener(this)
            rootLayout?.findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
            viewAlipay?.setOnClickListener(this)
            viewWxpay?.setOnClickListener(this)
            tvOk?.setOnClickListener(this)
            tvAgreementToggle?.setOnClickListener(this)
            // The agreement toggle starts from UserManager.isAgreed(). The pay button
            // refuses to order unless it is selected.
            tvAgreementToggle?.isSelected = UserManager.isAgreed()
            // A horizontal list is the starting layout. getGoods swaps in a grid when one or two
            // goods arrive.
            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            superVipGoodsAdapter = SuperVipGoodsAdapter()
            recyclerView?.adapter = superVipGoodsAdapter
            // Tapping the good that is already selected does nothing. Any other tap selects that
            // good, redraws the whole list to move the highlight, and runs updateSelectedUI with
            // isClick false, so the payment channel may switch to suit the new good.
            superVipGoodsAdapter?.setOnItemClickListener { adapter, view, position ->
                if (superVipGoodsAdapter?.selectedPosition == position) {
                    return@setOnItemClickListener
                }
                superVipGoodsAdapter?.selectedPosition = position
                superVipGoodsAdapter?.notifyDataSetChanged()
                updateSelectedUI()
            }
            val explainView1 =
                LayoutInflater.from(context).inflate(R.layout.layout_super_vip_explain1, null)
            val explainView2 =
                LayoutInflater.from(context).inflate(R.layout.layout_super_vip_explain2, null)
            // Two static explanation pages. The indicator has only two states, and selected means
            // the second page is showing.
            viewPager?.adapter = CommonPagerAdapter(
                listOf(explainView1, explainView2)
            )
            viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    viewIndicator?.isSelected = position != 0
                }
            })
            // Sets the indicator for the starting page, since onPageSelected fires only on later
            // page changes.
            viewIndicator?.isSelected = viewPager?.currentItem != 0
            // With Alipay enabled, the sheet starts with WeChat selected; with Alipay disabled, it
            // starts with Alipay selected. WeChat always takes the opposite state.
            viewAlipay?.isSelected = !AppConstants.isAlipayEnabled()
            viewWxpay?.isSelected = viewAlipay?.isSelected == false

            // Pulses the pay button background. Both axes follow the keyframes 1, 0.9, 1, 0.88, 1,
            // 1, 1 over 1000 ms, which is six steps of about 167 ms each. The two dips fill
            // roughly the first 667 ms, and the button holds still for the last 333 ms before the
            // cycle repeats indefinitely. dispose cancels the set.
            viewOkBg?.run {
                try {
                    val animators1 = ObjectAnimator.ofFloat(
                        this,
                        "scaleX",
                        1f,
                        0.9f,
                        1f,
                        0.88f,
                        1f,
                        1f,
                        1f
                    )
                    animators1.repeatCount = ObjectAnimator.INFINITE
                    animators1.duration = 1000
                    val animators2 = ObjectAnimator.ofFloat(
                        this,
                        "scaleY",
                        1f,
                        0.9f,
                        1f,
                        0.88f,
                        1f,
                        1f,
                        1f
                    )
                    animators2.repeatCount = ObjectAnimator.INFINITE
                    animators2.duration = 1000
                    animatorSet = AnimatorSet()
                    // Set on the AnimatorSet, so it replaces the default easing on both child
                    // animators and the keyframes advance at a constant rate.
                    animatorSet?.interpolator = LinearInterpolator()
                    animatorSet?.playTogether(animators1, animators2)
                    animatorSet?.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Shows the countdown block instead of the title tips, starts the timer, and starts the
         * goods request.
         */
        private fun initData() {
            viewTimeBg?.let { ViewUtils.setVisible(it, true) }
            tvTitleTips?.let { ViewUtils.setVisible(it, false) }
            val current = System.currentTimeMillis()
            // Reads the stored first-open time in milliseconds, which is 0 when nothing is stored.
            val time = CacheHelper.getProcessLong(
                AppContextUtils.getAppContext(),
                "Business_app_first_open",
                0
            )
            // The remaining time is the rest of the current oneDayMillis cycle, counted from first
            // open. For example, with a cycle of D and a first open 1.25 D ago, offTime is 0.25 D
            // and the timer starts at 0.75 D. At an exact multiple of D, offTime is 0 and the
            // timer starts at a full D.
            val offTime = (current - time) % AppConstants.oneDayMillis
            startCountDownTime(AppConstants.oneDayMillis - offTime)
            getGoods()
        }

        /**
         * Dispatches by view id. A view whose id matches none of the branches, or a null view, is
         * ignored.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.iv_close -> {
                    dismiss()
                }
                R.id.view_alipay -> {
                    // Tapping Alipay while it is already chosen only makes sure WeChat is cleared;
                    // neither the list nor the texts change.
                    if (viewAlipay?.isSelected == true) {
                        viewWxpay?.isSelected = false
                        return
                    }
                    viewAlipay?.isSelected = true
                    viewWxpay?.isSelected = false
                    superVipGoodsAdapter?.let {
                        // Scrolls the list back to the chosen good and redraws the texts with
                        // isClick true, so updateSelectedUI keeps the channel the user just
                        // picked.
                        recyclerView?.smoothScrollToPosition(it.selectedPosition)
                    }
                    updateSelectedUI(true)
                }
                R.id.view_wxpay -> {
                    // Same guard as for Alipay: a repeat tap only clears Alipay.
                    if (viewWxpay?.isSelected == true) {
                        viewAlipay?.isSelected = false
                        return
                    }
                    val data = superVipGoodsAdapter?.data
                    // Falls back to index 0 when there is no selection. For an empty list,
                    // getOrNull yields null, and supportsWechat is then asked about null.
                    val goods = data?.getOrNull(superVipGoodsAdapter?.selectedPosition ?: 0)
                    val supportsWechat = AppConstants.supportsWechat(goods)
                    if (supportsWechat) {
                        viewAlipay?.isSelected = false
                        viewWxpay?.isSelected = true
                        updateSelectedUI(true)
                    } else {
                        // When the chosen good cannot be paid by WeChat, the selection jumps to
                        // the highest-priced good that can, with unparsable prices counted as 0.
                        // For example, goods priced 30 (no WeChat), 68 and 128 (both WeChat) move
                        // the selection to 128.
                        val goodSvip = data?.filter {
                            AppConstants.supportsWechat(it)
                        }
                            ?.maxBy {
                                AppConstants.priceString(it)?.toDoubleOrNull() ?: 0.0
                            }
                        if (goodSvip != null) {
                            if (data != null) {
                                val index = data.indexOf(goodSvip)
                                // indexOf returns -1 only if the good is absent from data, and the
                                // max with 0 keeps the position a valid index.
                                superVipGoodsAdapter?.selectedPosition = MathUtils.max(index, 0)
                            }
                            superVipGoodsAdapter?.notifyDataSetChanged()
                            viewAlipay?.isSelected = false
                            viewWxpay?.isSelected = true
                            val index = superVipGoodsAdapter?.selectedPosition ?: 0
                            recyclerView?.smoothScrollToPosition(index)
                            updateSelectedUI(true)
                        } else {
                            // No good supports WeChat, so the channel stays as it was and a toast
                            // tells the user this good cannot be paid by WeChat.
                            ToastUtils.show("该商品不支持微信支付")
                        }
                    }
                }
                R.id.tv_agreement_toggle -> {
                    tvAgreementToggle?.run {
                        // Only flips the toggle. Nothing is written back to UserManager, so the
                        // choice lasts for this dialog only.
                        isSelected = !isSelected
                    }
                }
                R.id.tv_agreement_service -> {
                    // Opens the service agreement page in the app's web activity, with the sheet
                    // still open underneath.
                    WebBaseMiYuAct.startActivity(context, ApiUrls.VIP_SERVICE_AGREEMENT, true)
                }
                R.id.tv_ok -> {
                    // Both branches call LoginHelper.checkLogin, and a false result stops the
                    // purchase there.
                    if (LoginHelper.isLogin()) {
                        if (!LoginHelper.checkLogin(context)) {
                            return
                        }
                    } else {
                        if (!LoginHelper.checkLogin(context)) {
                            return
                        }
                    }
                    if (tvAgreementToggle?.isSelected != true) {
                        ToastUtils.show("请先阅读并同意《会员服务协议》再开通")
                        return
                    }
                    // Orders the good at the selected position, or at index 0. The callback closes
                    // this sheet only when payment succeeds, so a failed payment leaves it open
                    // for another attempt.
                    getOrder(superVipGoodsAdapter?.data?.getOrNull(superVipGoodsAdapter?.selectedPosition ?: 0), object :PayResult{
                        override fun onPayResult(orderId:String,isSuccess: Boolean, payType: String) {
                            if(isSuccess){
                                dismiss()
                            }
                        }

                    }, statEntranceId)
                }
                ImageSelectorR.id.layout_error_reload -> {
                    // Retries the list after a failed load, which shows the loading overlay again.
                    getGoods()
                }
            }
        }

        /**
         * 倒计时
         */
        private fun startCountDownTime(time: Long = 0) {
            // Counts down the given milliseconds in one-second ticks. Each tick rewrites all three
            // fields, and the first tick fires at start.
            try {
                countDownTimer = object : CountDownTimer(time, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Splits the remaining milliseconds into two-digit fields. For example,
                        // 5,025,000 ms gives hour 1, min 23 and second 45, shown as 01, 23 and 45.
                        // Hours are not taken modulo 24.
                        val hour = millisUntilFinished / (1000 * 60 * 60)
                        val min = millisUntilFinished / (1000 * 60) % 60
                        val second = millisUntilFinished / 1000 % 60
                        tvTimeHour?.text = if (hour < 10) "0$hour" else hour.toString()
                        tvTimeMin?.text = if (min < 10) "0$min" else min.toString()
                        tvTimeSecond?.text = if (second < 10) "0$second" else second.toString()
                    }

                    override fun onFinish() {
                        // At zero the timer restarts with a full oneDayMillis, so the countdown
                        // loops for as long as the dialog lives. The new timer replaces
                        // countDownTimer, which keeps dispose able to cancel it.
                        startCountDownTime(AppConstants.oneDayMillis)
                    }

                }
                countDownTimer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 获取商品列表
         */
        private fun getGoods() {
            // type is fixed at "1". goods_ids is added only when UserManager returns popup goods
            // with a non-null id list; otherwise the request carries only type.
            val variety = hashMapOf(
                "type" to "1"
            )
            val bean = UserManager.getPopupGoods()
            if (bean != null) {
                bean.goods_ids?.let {
                    variety["goods_ids"] = it
                }
            }

            // Shows loading and hides any earlier error before every request, including a reload.
            flLoading?.let {
                ViewUtils.setVisible(it, true)
            }
            flError?.let {
                ViewUtils.setVisible(it, false)
            }

            HttpManager.request(
                ApiUrls.GOODS_LIST,
                variety, object : HttpCallback<PhraseVipGoodsBean>() {
                    override fun onSuccess(bean: PhraseVipGoodsBean?) {
                        // Drops the response once the activity is gone, so no view of a dead
                        // window is touched.
                        if (AppContextUtils.isActivityDestroyed(context)) {
                            return
                        }
                        // A null bean changes nothing here, so the loading overlay stays up.
                        if (bean != null) {
                            flLoading?.let {
                                ViewUtils.setVisible(it, false)
                            }
                            flError?.let {
                                ViewUtils.setVisible(it, false)
                            }
                            // A selection carried over from an earlier load is reset to 0 when it
                            // no longer fits the new list. For example, position 2 is reset when
                            // the new list has two goods.
                            val i = superVipGoodsAdapter?.selectedPosition ?: 0
                            if (i >= (bean.svip_goods_list?.size ?: 0)) {
                                superVipGoodsAdapter?.selectedPosition = 0
                            }
                            // Each non-null good gets itemType 1 when the list has one good, 2
                            // when it has two, and 3 for any other size.
                            bean.svip_goods_list?.forEach {
                                if (it != null) {
                                    it.itemType =
                                        if (bean.svip_goods_list?.size == 1) 1 else if (bean.svip_goods_list?.size == 2) 2 else 3
                                }
                            }
                            // One good fills a single column, two goods share a two-column grid,
                            // and any other count, including an empty or null list, scrolls
                            // horizontally.
                            if (bean.svip_goods_list?.size == 1) {
                                recyclerView?.layoutManager = GridLayoutManager(context, 1)
                            } else if (bean.svip_goods_list?.size == 2) {
                                recyclerView?.layoutManager = GridLayoutManager(context, 2)
                            } else {
                                recyclerView?.layoutManager =
                                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                            }
                            // The new data is set before updateSelectedUI runs, so that method
                            // reads the chosen good from the fresh list.
                            superVipGoodsAdapter?.setNewData(bean.svip_goods_list)
                            updateSelectedUI()
                        }
                    }

                    // Hides loading, shows the error layer (whose reload button calls getGoods
                    // again) and toasts the server message.
                    override fun onFailure(code: String?, message: String?) {
                        if (AppContextUtils.isActivityDestroyed(context)) {
                            return
                        }
                        flLoading?.let {
                            ViewUtils.setVisible(it, false)
                        }
                        flError?.let {
                            ViewUtils.setVisible(it, true)
                        }
                        ToastUtils.show(message)
                    }

                })
        }

        /**
         * 更新选中状态UI
         */
        fun updateSelectedUI(isClick: Boolean = false) {
            // Redraws the payment row and the price line for the chosen good. isClick false means
            // the call follows a goods change, so the channel may be switched to suit the good.
            // isClick true means the user picked the channel, and it is left as it is.
            val goodsBean =
                superVipGoodsAdapter?.data?.getOrNull(superVipGoodsAdapter?.selectedPosition ?: 0)
            val supportsWechat = AppConstants.supportsWechat(goodsBean)
            // When the good cannot be paid by WeChat, the WeChat option gets its normal icon and
            // light grey text. It stays clickable, and onClick handles the switch.
            val drawable = if (supportsWechat) {
                R.drawable.ic_super_vip_pay_wxpay_selected
            } else {
                R.drawable.ic_super_vip_pay_wxpay_normal
            }
            // The start drawable is the WeChat icon, the end drawable is the selection selector,
            // and top and bottom stay empty.
            tvWxpay?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                0,
                R.drawable.phrase_bullet_member_privacy_selector,
                0
            )
            tvWxpay?.setTextColor(
                AppContextUtils.getResources().getColor(
                    if (supportsWechat) {
                        R.color.color_333333
                    } else {
                        R.color.color_CCCCCC
                    }
                )
            )
            // The tip icon's visibility follows AppConstants.showTips for the good, even when no
            // good is selected and the good is null.
            ivTips?.let { ViewUtils.setVisible(it, AppConstants.showTips(goodsBean)) }
            if (!isClick) {
                // A good without WeChat support forces Alipay. A WeChat-capable good moves the
                // choice to WeChat only when Alipay is enabled; otherwise the current flags are
                // kept.
                if (!supportsWechat) {
                    viewAlipay?.isSelected = true
                    viewWxpay?.isSelected = false
                } else {
                    if (AppConstants.isAlipayEnabled()) {
                        viewAlipay?.isSelected = false
                        viewWxpay?.isSelected = true
                    }
                }

            }
            val price = AppConstants.priceString(goodsBean)
            // The renewal wording appears only for prices under 100 paid by Alipay, with
            // unparsable prices counted as 0. For example, a good at 68 with Alipay selected gets
            // the renewal text, while a good at 128, or at 68 with WeChat, gets the plain name and
            // price.
            if ((price?.toDoubleOrNull() ?: 0.0) < 100.0 && viewAlipay?.isSelected == true) {
                // First-month goods show the discounted first price and the later price. Each is
                // followed by the type name from svipTypeNames at index svip_type (0 when it is
                // not a number), and the auto-renew words are drawn in orange.
                if (AppConstants.isFirstMonthDiscount(goodsBean)) {
                    tvCoupon?.let {
                        SpannableStringBuilderUtil()
                            .append("首月${goodsBean?.firstDiscountPrice ?: ""}元/${AppConstants.svipTypeNames().getOrNull(goodsBean?.custom?.svip_type?.toIntOrNull() ?: 0)}，到期后按${goodsBean?.price ?: ""}元/${AppConstants.svipTypeNames().getOrNull(goodsBean?.custom?.svip_type?.toIntOrNull() ?: 0)}")
                            .append("自动续费", Color.parseColor("#F5AC7C"))
                            .setView(it)
                    }
                } else {
                    // Other Alipay goods under 100 show the recurring price, the auto-renew words
                    // in orange, and a note that renewal can be cancelled at any time.
                    tvCoupon?.let {
                        SpannableStringBuilderUtil()
                            .append("按${goodsBean?.price ?: ""}元/${AppConstants.svipTypeNames().getOrNull(goodsBean?.custom?.svip_type?.toIntOrNull() ?: 0)}")
                            .append("自动续费", Color.parseColor("#F5AC7C"))
                            .append("，可随时取消")
                            .setView(it)
                    }
                }
            } else {
                tvCoupon?.let {
                    // The plain label joins commodity name, price and type name with no
                    // separators; missing name or price become empty strings.
                    it.text = "${goodsBean?.commodityName ?: ""}${goodsBean?.price ?: ""}元/${AppConstants.svipTypeNames().getOrNull(goodsBean?.custom?.svip_type?.toIntOrNull() ?: 0)}"
                }
            }
        }

        /**
         * 获取订单数据
         */
        fun getOrder(goodsBean: PhraseVipGoodsBean.SvipGoodsListBean?, payResult: PayResult?, entranceId: String?) {
            // Returns without feedback when there is no good or the activity is gone.
            if (goodsBean == null) {
                return
            }
            if(AppContextUtils.isActivityDestroyed(context)){
                return
            }

            val isAlipay = viewAlipay?.isSelected == true
            // WeChat orders need the WeChat app installed; Alipay orders skip this check.
            if (!isAlipay && !AppConstants.isWechatInstalled()) {
                ToastUtils.show("您未安装微信，请安装后再支付")
                return
            }

            val currentTimeMillis = System.currentTimeMillis()
            // A second order within 1000 ms of the last accepted tap, or of the last order
            // response, is ignored. This keeps fast repeated taps from creating duplicate orders.
            if (Math.abs(currentTimeMillis - clickTime) < 1000) {
                return
            }
            clickTime = System.currentTimeMillis()

            // The click event is tracked only when payOrderModel does not report isRequest as
            // true, including the first time when no model exists yet.
            if (payOrderModel?.isRequest != true) {
                // The channel is tracked as "1" for Alipay and "2" for WeChat, the same codes used
                // again after the order is created.
                EventTracker.getInstance().track(
                    "80000325",
                    "page",
                    if (isAlipay) {
                        "1"
                    } else {
                        "2"
                    },
                    "",
                    entranceId,
                    "click"
                )
            }
            val variety = HashMap<String, String?>()
            variety["commodityId"] = goodsBean.commodityId
            variety["payment"] = if (isAlipay) "ALIPAY" else "WXPAY"
            variety["show_id"] = goodsBean.showId.toString()
            variety["entranceId"] = entranceId ?: ""
            // is_trial is sent only for Alipay orders. It carries the good's custom is_trial value
            // when that is non-empty, and "0" otherwise. WeChat orders send no is_trial, so the
            // later "1" == variety["is_trial"] check is false for them.
            var isTrial = "0"
            if (isAlipay) {
                var trial = goodsBean.custom?.is_trial
                if (!TextUtils.isEmpty(trial)) {
                    isTrial = trial!!
                }
                variety["is_trial"] = isTrial
            }

            flLoading?.let {
                ViewUtils.setVisible(it, true)
            }

            // Built once and reused, keeping its isRequest state across retries.
            if (payOrderModel == null) {
                payOrderModel = PayOrderModel()
            }
            if (isAlipay) {
                // A fixed copy of isTrial, captured for the callback.
                val finalIsTrial = isTrial
                payOrderModel?.getAlipay(
                    ApiUrls.CREATE_ORDER, variety,
                    object : HttpCallback<PayOrderBean>() {
                        override fun onSuccess(bean: PayOrderBean?) {
                            // Refreshing clickTime on the response restarts the one-second guard
                            // from the moment the order came back.
                            clickTime = System.currentTimeMillis()
                            if (AppContextUtils.isActivityDestroyed(context)) {
                                return
                            }
                            if (bean != null) {
                                // Tracks the created order under the same channel code, with "3"
                                // in the field that the click event leaves empty.
                                EventTracker.getInstance().track(
                                    "80000325",
                                    "page",
                                    if (isAlipay) {
                                        "1"
                                    } else {
                                        "2"
                                    },
                                    "3",
                                    entranceId,
                                    "click"
                                )
                                flLoading?.let {
                                    ViewUtils.setVisible(it, false)
                                }
                                try {
                                    // For a trial Alipay order, payContent holds JSON whose
                                    // content field is the pay string, or an empty string if
                                    // parsing gives null. Otherwise payContent is passed through
                                    // unchanged.
                                    val pay = if (isAlipay && finalIsTrial == "1") {
                                        JsonUtils.fromJson(
                                            bean.payContent,
                                            PayOrderContentBean::class.java
                                        )?.content ?: ""
                                    } else {
                                        bean.payContent
                                    }

                                    // Picks the pay flow by channel, "2" for Alipay and "1" for
                                    // WeChat. It passes the good's dingyue value, whether the
                                    // order is a trial, the pay string, the order id and the
                                    // tracking entrance.
                                    PayModel.generalPayModel(if (isAlipay) "2" else "1")
                                        .pay(
                                            context,
                                            goodsBean.custom?.dingyue ?: "","1" == variety["is_trial"],
                                            pay,
                                            bean.orderId,
                                            statEntranceId,
                                            object : PayResult {
                                                override fun onPayResult(id:String,isSuccess: Boolean, payType: String) {
                                                    // After a successful payment the loading layer stays
                                                    // up until the account refresh answers, and only
                                                    // then does the success dialog appear.
                                                    if (isSuccess) {
                                                        flLoading?.let {
                                                            ViewUtils.setVisible(it, true)
                                                        }
                                                        LoginHelper.getAccountInfo(object :
                                                            LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                                            override fun onResult(info: ZYAccountInfo?) {
                                                                if (AppContextUtils.isActivityDestroyed(context)) {
                                                                    return
                                                                }
                                                                flLoading?.let {
                                                                    ViewUtils.setVisible(it, false)
                                                                }
                                                                // The caller is told first (for the pay button, this
                                                                // dismisses the sheet), and then the success dialog
                                                                // opens. It is titled lifetime membership for
                                                                // svip_type "8" and super membership otherwise.
                                                                payResult?.onPayResult(id, isSuccess, payType)
                                                                PaySuccessDialog.Builder(context)
                                                                    .create(
                                                                        if ("8" == goodsBean.custom?.svip_type) {
                                                                            "终生会员"
                                                                        } else {
                                                                            "超级会员"
                                                                        }
                                                                    ).show()
                                                                // A null info still counts as paid; the user is only
                                                                // told that account data could not be refreshed.
                                                                if (info == null) {
                                                                    ToastUtils.show("刷新用户数据失败，请稍后再刷新")
                                                                }
                                                            }
                                                        })
                                                    } else {
                                                        // On a failed payment, AppInstallChecker decides
                                                        // what to show, and closing it does nothing. A retry
                                                        // from there calls getOrder again for the same good
                                                        // with the entrance id it supplies. getOrder
                                                        // re-reads the payment flags, so the retry uses
                                                        // whichever channel is selected at that moment.
                                                        AppInstallChecker.check(context, object :
                                                            PayFailDialog.Builder.OnPayAgainListener {
                                                            override fun onAgain(entranceId: String) {
                                                                getOrder(
                                                                    goodsBean,
                                                                    payResult,
                                                                    entranceId
                                                                )
                                                            }

                                                            override fun onClose() {

                                                            }
                                                        })
                                                    }
                                                }
                                            })
                                } catch (e: Exception) {
                                    // Any exception while preparing or starting the payment is
                                    // printed and shown as a payment-failed toast. Loading is
                                    // already hidden by then.
                                    e.printStackTrace()
                                    ToastUtils.show("支付失败，请重新支付")
                                }
                            }
                        }

                        // Order creation failed: loading is hidden and the server message is
                        // toasted. clickTime is not refreshed on this path.
                        override fun onFailure(code: String?, message: String?) {
                            if (AppContextUtils.isActivityDestroyed(context)) {
                                return
                            }
                            flLoading?.let {
                                ViewUtils.setVisible(it, false)
                            }
                            ToastUtils.show(message)
                        }

                    })
            } else {
                // Same flow as the Alipay branch, except the pay string comes from
                // JsonUtils.getPayContent and there is no trial handling.
                payOrderModel?.getWxPay(
                    ApiUrls.CREATE_ORDER, variety,
                    object : HttpCallback<PayOrderWechatBean>() {
                        override fun onSuccess(bean: PayOrderWechatBean?) {
                            // As in the Alipay branch, the one-second guard restarts when the
                            // response arrives.
                            clickTime = System.currentTimeMillis()
                            if (AppContextUtils.isActivityDestroyed(context)) {
                                return
                            }
                            if (bean != null) {
                                EventTracker.getInstance().track(
                                    "80000325",
                                    "page",
                                    if (isAlipay) {
                                        "1"
                                    } else {
                                        "2"
                                    },
                                    "3",
                                    entranceId,
                                    "click"
                                )
                                flLoading?.let {
                                    ViewUtils.setVisible(it, false)
                                }
                                try {
                                    val pay = JsonUtils.getPayContent(bean.payContent)

                                    PayModel.generalPayModel(if (isAlipay) "2" else "1")
                                        .pay(
                                            context,
                                            goodsBean.custom?.dingyue ?: "","1" == variety["is_trial"],
                                            pay,
                                            bean.orderId,
                                            statEntranceId,
                                            object : PayResult {
                                                override fun onPayResult(id:String,isSuccess: Boolean, payType: String) {
                                                    // Same success handling as the Alipay branch: the
                                                    // account refresh runs, then the caller is notified
                                                    // and the success dialog opens.
                                                    if (isSuccess) {
                                                        flLoading?.let {
                                                            ViewUtils.setVisible(it, true)
                                                        }
                                                        LoginHelper.getAccountInfo(object :
                                                            LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                                            override fun onResult(info: ZYAccountInfo?) {
                                                                if (AppContextUtils.isActivityDestroyed(context)) {
                                                                    return
                                                                }
                                                                flLoading?.let {
                                                                    ViewUtils.setVisible(it, false)
                                                                }
                                                                payResult?.onPayResult(id, isSuccess, payType)
                                                                PaySuccessDialog.Builder(context)
                                                                    .create(
                                                                        if ("8" == goodsBean.custom?.svip_type) {
                                                                            "终生会员"
                                                                        } else {
                                                                            "超级会员"
                                                                        }
                                                                    ).show()
                                                                if (info == null) {
                                                                    ToastUtils.show("刷新用户数据失败，请稍后再刷新")
                                                                }
                                                            }
                                                        })
                                                    } else {
                                                        AppInstallChecker.check(context, object :
                                                            PayFailDialog.Builder.OnPayAgainListener {
                                                            // A retry re-reads the channel flags in getOrder, so
                                                            // it may go through Alipay if the selection changed
                                                            // in the meantime.
                                                            override fun onAgain(entranceId: String) {
                                                                getOrder(
                                                                    goodsBean,
                                                                    payResult,
                                                                    entranceId
                                                                )
                                                            }

                                                            override fun onClose() {

                                                            }
                                                        })
                                                    }
                                                }
                                            })
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ToastUtils.show("支付失败，请重新支付")
                                }
                            }
                        }

                        // Hides loading and toasts the server message. clickTime keeps the value
                        // from the tap.
                        override fun onFailure(code: String?, message: String?) {
                            if (AppContextUtils.isActivityDestroyed(context)) {
                                return
                            }
                            flLoading?.let {
                                ViewUtils.setVisible(it, false)
                            }
                            ToastUtils.show(message)
                        }

                    })
            }
        }

        /**
         * 释放资源
         */
        private fun dispose() {
            // Runs from the dismiss listener. Clearing dialog first turns later dismiss or show
            // calls into no-ops. The close event is then tracked, and the timer, the animation and
            // the lifecycle observer are released.
            dialog = null
            try {
                EventTracker.getInstance()
                    .track("80000325", "page", "", "", statEntranceId, "close")
                countDownTimer?.cancel()
                animatorSet?.cancel()
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Exceptions from dismissing are printed, not thrown. When dialog is null, this does
         * nothing.
         */
        fun dismiss() {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Has to be set before dismissal to be notified, and returns the Builder for chaining. The
         * companion's show does not call it.
         */
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            onDismissListener = listener
            return this
        }

        /**
         * Displays the built dialog, printing any exception instead of throwing it. After dispose
         * or ON_DESTROY, dialog is null and nothing appears.
         */
        fun show() {
            try {
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
