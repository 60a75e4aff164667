/*
 * Shows a super member gift purchase dialog to users who are not logged in, at most once per day
 * counted from the app's first start, and lets them pick goods, pick Alipay or WeChat, and place
 * an order. The companion's show decides from cached timestamps whether the dialog may appear,
 * then the private Builder inflates the layout, starts a countdown and a pulsing button animation,
 * and loads the goods list. Goods and pay-method clicks all pass through updateSelectedUI, which
 * keeps the WeChat option, the chosen pay method and the tip text consistent with the selected
 * item. getOrder creates an order through PayOrderModel, hands it to PayModel and, on success,
 * refreshes the account before showing PaySuccessDialog; dismissing runs release, which stops the
 * timer and animation and removes the lifecycle observer.
 */
package com.ralberen.keyboard.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.ralberen.keyboard.core.AppInstallChecker
import com.ralberen.keyboard.core.ApiUrls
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
import com.ralberen.keyboard.adapter.SuperVipGiftGoodsAdapter
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderContentBean
import com.ralberen.keyboard.bean.PayOrderWechatBean
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayOrderModel
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

/**
 * The constructor is private, so instances come only from the nested Builder, which also owns
 * every view reference and all state of a shown dialog.
 */
class SuperVipGiftDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {
    companion object {

        /**
         * 展示vip购买弹窗
         * @activity
         * @noShowCall 没有展示的回调
         */
        fun show(activity: Activity? = null,noShowCall: () -> Unit = {}) {
            // Any exception in the checks below is printed and swallowed; in that case noShowCall
            // is not invoked and no dialog appears.
            try {
                // Logged-in users, or users for whom UserManager reports the free gift is not
                // needed, never see the dialog, and the caller is told through noShowCall.
                if (LoginHelper.isLogin() || !UserManager.needShowFreeGift()){
                    noShowCall.invoke()
                    return
                }
                // oldTime is the current wall-clock time, compared below against two cached
                // timestamps that both default to 0 when absent.
                val oldTime = System.currentTimeMillis()
                //上一次展示礼包弹框的时间
                val firstOpenAppTime = CacheHelper.getProcessLong(ContextUtils.getAppContext(), "Main_free_gift_receive_show_version570", 0)
                //首次启动app的时间
                val appFirstOpenAppTime = CacheHelper.getProcessLong(ContextUtils.getAppContext(), "Business_first_start_app_time_version_571", 0)


                // Both sides are whole-day indexes counted from the first app start, so the dialog
                // shows only once per such day. Example: first start at T, last shown at T+30h
                // gives day 1, now at T+50h gives day 2, so they differ and the dialog may show.
                // When it was never shown the cached value is 0, which gives a negative index that
                // differs from the current one.
                if ((oldTime - appFirstOpenAppTime) / 86400000L != (firstOpenAppTime - appFirstOpenAppTime) / 86400000L) {
                    //与上一次展示不在同一天
                    val phraseFreeGiftIsConfigure = CacheHelper.getProcessBoolean(ContextUtils.getAppContext(), "Business_phrase_free_gift_is_configure", true)
                    //是否领取过免费礼包
                    val newReceiveState = CacheHelper.getProcessBoolean(ContextUtils.getAppContext(), "Main_phrase_free_gift_receive", false)
                    //首日内已配置免费礼包且尚未领取，则不展示
                    if (oldTime - appFirstOpenAppTime < 86400000L && phraseFreeGiftIsConfigure && !newReceiveState) {
                        // Within the first 24 hours, if the gift is configured (default true) and
                        // not yet received, this returns silently: noShowCall is not invoked and
                        // the show time is not saved, so the check runs again on the next call.
                        return
                    }

                    //保存时间
                    CacheHelper.putProcessLong(ContextUtils.getAppContext(), "Main_free_gift_receive_show_version570", oldTime)
                    // The show time was already saved above, so a call with a null activity still
                    // counts as today's showing even though nothing is displayed.
                    if (activity != null){
                        //展示弹框
                        Builder(activity).creat("TJFLLJJSNEW").show()
                    }
                }else{
                    //不需要展示
                    noShowCall.invoke()
                }
            } catch (e: Exception) {
                // Exceptions are only logged, so a failed check looks to the caller like a call
                // that neither shows nor reports.
                e.printStackTrace()
            }
        }

        //是否允许唤醒第三方支付
        fun canOpenVip(): Boolean {
            // Returns true when the user is not logged in and WeChat is installed; in every other
            // case the answer depends only on whether Alipay is installed.
            if (!LoginHelper.isLogin() && LoginHelper.isWxInstalled(ContextUtils.getContext())) {// 用户未登录，且已安装微信
                return true
            } else {//否则看是否已安装支付宝
                return LoginHelper.isAlipayInstalled(ContextUtils.getContext())
            }
        }
    }

    /**
     * 超级会员+弹框
     */
    private class Builder(private val context: Activity) : View.OnClickListener {
        /**
         * entranceId is kept as passed; fEntranceId is the id that goes to EventTracker and to the
         * pay calls.
         */
        private var entranceId: String? = null
        private var fEntranceId: String? = null // 入口ID的统计
        /**
         * Set in creat and cleared to null by release or by the lifecycle observer, after which
         * show and dismiss do nothing.
         */
        private var dialog: SuperVipGiftDialog? = null
        private var rootView: View? = null
        private var tvTimeTip: TextView? = null
        /**
         * Replaced by a fresh timer each time a countdown finishes, so release always cancels the
         * one currently running.
         */
        private var countDownTimer: CountDownTimer? = null//倒计时
        private var lifecycleObserver: LifecycleObserver? = null //lifecycle
        private var animatorSet: AnimatorSet? = null//动画
        /**
         * The adapter's selectedPosition is the single source of truth for which goods item is
         * selected; updateSelectedUI, onClick and getOrder all read it.
         */
        private var superVipGiftGoodsAdapter: SuperVipGiftGoodsAdapter? = null
        private var viewLoading: View? = null
        private var viewError: View? = null
        private var viewWxpay: View? = null
        private var viewAlipay: View? = null
        private var tvWxpay: TextView? = null
        private var tvTime: TextView? = null
        private var viewOkBg: View? = null
        private var ivOk: View? = null
        private var recyclerView: RecyclerView? = null
        /**
         * Forwarded before release runs; the companion's show never sets it, so there it stays
         * null.
         */
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        private var tvAgreementToggle: TextView? = null

        /**
         * Must run before show: it builds the dialog, sizes it, wires lifecycle cleanup, fills the
         * views and starts the goods request, then records a show event.
         */
        fun creat(entranceId: String? = null): Builder {
            this.entranceId = entranceId
            // An empty or null id gives "", otherwise the id gets "_new" appended, e.g. "ABC"
            // becomes "ABC_new".
            this.fEntranceId = if (TextUtils.isEmpty(entranceId)) {
                ""
            } else {
                "${entranceId}_new"
            }
            // The dialog's context is the Activity, so the lifecycle observer below can tie its
            // life to that Activity.
            dialog = SuperVipGiftDialog(context, R.style.WeslyDialog)
            rootView = LayoutInflater.from(context).inflate(R.layout.dialog_super_vip_gift, null)
            // Width is 90% of the screen but at least 320dp, capped at the screen width. Example:
            // 1080px screen at density 3 gives max(972, 960) = 972, then min(972, 1080) = 972. A
            // 720px screen at density 2.5 gives max(648, 800) = 800, then min(800, 720) = 720.
            val initWidth = ScreenUtils.getScreenWidth()
            //宽度为屏幕的90%，不小于320dp，且不超过屏幕宽度
            val realWidth = MathUtils.max((initWidth * 0.9).toInt(), DensityUtils.dp2px(320))
            //最终计算宽度
            val initMaxWidth = MathUtils.min(realWidth, initWidth)
            val initParams = ViewGroup.LayoutParams(
                initMaxWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rootView?.let { dialog?.setContentView(it, initParams) }
            // The window itself is sized to the same width and centred, so the window and the
            // content view agree on width.
            dialog?.window?.run {
                setGravity(Gravity.CENTER)
                setLayout(
                    initMaxWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // Back key and outside touches do not close the dialog; it closes through iv_close, a
            // successful payment, or the Activity being destroyed.
            dialog?.setCancelable(false)
            // Every dismissal, whatever its cause, passes through here, so release runs once per
            // dismissal after the external listener.
            dialog?.setOnDismissListener {

                onDismissListener?.onDismiss(it)
                release()
            }

            // On Activity destroy the dialog is dismissed, which triggers release through the
            // dismiss listener, and then the reference is dropped.
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                    dialog = null
                }
            }

            // Only a FragmentActivity exposes a lifecycle here; for any other Activity no observer
            // is registered and cleanup relies on dismissal alone.
            lifecycleObserver?.let { (context as? FragmentActivity)?.lifecycle?.addObserver(it) }

            // initViews must run before initData, because getGoods and the countdown write into
            // the adapter and views found there.
            initViews()
            initData()

            // Records one show event per built dialog; release records the matching close event.
            EventTracker.getInstance().track(
                "80000330",
                    "page",
                    "",
                    "",
                    fEntranceId,
                    "show"
            )

            return this
        }

        private fun initViews() {
            recyclerView = rootView?.findViewById(R.id.rv_svip_goods_gift)
            //微信支付
            tvWxpay = rootView?.findViewById(R.id.tv_wechat_pay)
            //价格提示
            tvTimeTip = rootView?.findViewById(R.id.tv_time_tip)
            viewAlipay = rootView?.findViewById(R.id.view_super_svip_pay_alipay_selected)
            viewWxpay = rootView?.findViewById(R.id.view_super_svip_pay_wechat_selected)
            //倒计时
            tvTime = rootView?.findViewById(R.id.tv_super_vip_open_time)
            //开通超级会员
            ivOk = rootView?.findViewById(R.id.iv_super_svip_open)
            viewOkBg = rootView?.findViewById(R.id.view_super_svip_open_bg)
            tvAgreementToggle = rootView?.findViewById(R.id.tv_agreement_toggle)
            viewLoading = rootView?.findViewById(R.id.view_loading)
            viewError = rootView?.findViewById(R.id.view_error)
            // The reload button comes from another module's resources, and its click simply
            // repeats getGoods.
            rootView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.tv_agreement_service)?.setOnClickListener(this)
            viewAlipay?.setOnClickListener(this)
            viewWxpay?.setOnClickListener(this)
            ivOk?.setOnClickListener(this)
            tvAgreementToggle?.setOnClickListener(this)
            // The agreement checkbox starts from the stored agreement state; toggling it later
            // changes only the view state.
            tvAgreementToggle?.isSelected = UserManager.isAgreed()

            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            // The adapter is attached immediately, so goods delivered later by getGoods appear
            // without further wiring.
            superVipGiftGoodsAdapter = SuperVipGiftGoodsAdapter().apply {
                recyclerView?.adapter = this
                // Clicking the already selected item does nothing; a new selection redraws the
                // list, scrolls to it and reruns updateSelectedUI without the isClick flag, so the
                // pay method may switch automatically.
                this.setOnItemClickListener { _, _, position ->
                    if (selectedPosition != position) {
                        selectedPosition = position
                        notifyDataSetChanged()
                        recyclerView?.smoothScrollToPosition(position)
                        updateSelectedUI()
                    }
                }
            }

            // 微信支付不可用时默认选中支付宝
            viewAlipay?.isSelected = !AppConstants.isWechatPayEnabled()
            // The two pay options are kept mutually exclusive: WeChat is selected exactly when
            // Alipay is not.
            viewWxpay?.isSelected = viewAlipay?.isSelected == false
            //开通超级会员底部背景动画
            (viewOkBg)?.run {
                try {
                    // Seven keyframes over one second: the view dips to 0.9, recovers, dips to
                    // 0.88, then holds at 1.0 for the rest of the cycle, repeating forever until
                    // release cancels the set.
                    val scaleXAnimator = ObjectAnimator.ofFloat(viewOkBg, "scaleX", 1f, 0.9f, 1.0f, 0.88f, 1.0f, 1.0f, 1.0f).apply {
                        repeatCount = ValueAnimator.INFINITE  //动画次数
                        duration = 1000  //动画执行的时间
                    }
                    val scaleYAnimator = ObjectAnimator.ofFloat(viewOkBg, "scaleY", 1f, 0.9f, 1.0f, 0.88f, 1.0f, 1.0f, 1.0f).apply {
                        repeatCount = ValueAnimator.INFINITE//动画次数
                        duration = 1000 //动画执行的时间
                    }
                    // X and Y use identical keyframes and run together, so the background scales
                    // uniformly.
                    animatorSet = AnimatorSet()
                    animatorSet?.interpolator = LinearInterpolator()
                    animatorSet?.playTogether(scaleXAnimator, scaleYAnimator)
                    animatorSet?.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }



        /**
         * Starts the countdown and the goods request; neither waits for the other.
         */
        private fun initData() {
            //当前时间
            val oldTime = System.currentTimeMillis()

            //首次打开app的时间
            val appFirstOpenAppTime = CacheHelper.getProcessLong(ContextUtils.getAppContext(), "Business_app_first_open", 0)

            //得到展示的剩余时间
            val startTime =
                AppConstants.getOneDayMillis() - ((oldTime - appFirstOpenAppTime) % AppConstants.getOneDayMillis())
            // Remaining time is one day minus the time already spent in the current day counted
            // from first open. Example: with one day D and 2.5D elapsed, the remainder is D - 0.5D
            // = 0.5D. A missing key reads as 0, which counts from the epoch but still yields a
            // value between 0 and D.
            startCountDownTime(startTime)

            getGoods()
        }


        //获取商品列表
        private fun getGoods() {
            // The request always asks for type "1"; goods_ids is added only when UserManager
            // supplies them.
            var typeStr = "1"

            val hashMaps = hashMapOf("type" to typeStr)
            UserManager.getMemberGoods()?.goods_ids?.run {
                hashMaps["goods_ids"] = this
            }
            // Shows the loading view and hides any earlier error, which matters when this runs
            // again from the reload button.
            viewLoading?.let { ViewUtils.setVisible(it, true) }
            viewError?.let { ViewUtils.setVisible(it, false) }
            HttpManager.request(
                ApiUrls.GOODS_LIST_URL, hashMaps,
                    object : HttpCallback<PhraseVipGoodsBean>() {
                        // The Activity-finishing check stops view updates after the screen is
                        // gone, since the response arrives asynchronously.
                        override fun onSuccess(data: PhraseVipGoodsBean?) {
                            if (ContextUtils.isActivityFinishing(context)) {
                                return
                            }
                            // A null body leaves the views as they are, including the loading
                            // view.
                            data?.run {
                                viewLoading?.let { ViewUtils.setVisible(it, false) }
                                viewError?.let { ViewUtils.setVisible(it, false) }

                                //选中位置超出列表时重置为第一个
                                val initSelectedPosition = superVipGiftGoodsAdapter?.selectedPosition ?: 0
                                // Resets a stale selection to the first item when it lies beyond
                                // the new list size.
                                if (initSelectedPosition > (data.svip_goods_list?.size ?: 0)) {
                                    superVipGiftGoodsAdapter?.selectedPosition = 0
                                }

                                //根据商品种类决定item 的样式和列表布局
                                if (data.svip_goods_list?.any { it?.custom?.svip_type == "9" } == true) {
                                    // When any item has svip_type "9", those items get item type 1
                                    // and all others type 2, shown in a horizontal row.
                                    data.svip_goods_list?.forEach {
                                        it?.itemType = if (it?.custom?.svip_type == "9") 1 else 2
                                    }
                                    recyclerView?.layoutManager = LinearLayoutManager(
                                        context,
                                            RecyclerView.HORIZONTAL,
                                            false
                                    )
                                } else {
                                    // Without type "9" items, exactly two items use item type 3 in
                                    // a two-column grid.
                                    if (data.svip_goods_list?.size == 2) {
                                        data.svip_goods_list?.forEach {
                                            it?.itemType = 3
                                        }
                                        recyclerView?.layoutManager = GridLayoutManager(context, 2)
                                    } else {
                                        // Any other count uses item type 4 in a horizontal row, as
                                        // set in initViews.
                                        data.svip_goods_list?.forEach { it?.itemType = 4 }
                                        recyclerView?.layoutManager = LinearLayoutManager(
                                            context,
                                                RecyclerView.HORIZONTAL,
                                                false
                                        )
                                    }
                                }
                                //有svip_type 不为9和10的商品时展示提示
                                tvTimeTip?.run {
                                    // The tip is visible only when at least one item has an
                                    // svip_type other than "9" and "10"; updateSelectedUI then
                                    // fills in its text.
                                    ViewUtils.setVisible(
                                            this,
                                            data.svip_goods_list?.any { it?.custom?.svip_type != "9" && it?.custom?.svip_type != "10" } == true
                                    )
                                }

                                // New data is set first so that updateSelectedUI reads the new
                                // list at the current selectedPosition.
                                superVipGiftGoodsAdapter?.setNewData(svip_goods_list)
                                updateSelectedUI()
                            }
                        }

                        // On failure the error view replaces the loading view, and its reload
                        // button calls getGoods again.
                        override fun onFailure(code: String?, msg: String?) {
                            if (ContextUtils.isActivityFinishing(context)) {
                                return
                            }
                            viewLoading?.let { ViewUtils.setVisible(it, false) }
                            viewError?.let { ViewUtils.setVisible(it, true) }
                            ToastUtils.showToast(msg)
                        }
                    }
            )
        }

        /**
         * All clickable views in the layout share this one handler, dispatched by view id.
         */
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.iv_close ->
                    dismiss()
                R.id.view_super_svip_pay_alipay_selected -> {
                    // Clicking an already selected Alipay only makes sure WeChat is cleared and
                    // leaves the tip as it is.
                    if (viewAlipay?.isSelected == true) {
                        viewWxpay?.isSelected = false
                        return
                    }
                    // Switching to Alipay keeps the current goods, scrolls back to them and
                    // refreshes the UI with isClick true, so updateSelectedUI does not switch the
                    // method back.
                    viewAlipay?.isSelected = true
                    viewWxpay?.isSelected = false


                    superVipGiftGoodsAdapter?.run {
                        recyclerView?.smoothScrollToPosition(this.selectedPosition)
                    }
                    updateSelectedUI(true)
                }
                R.id.view_super_svip_pay_wechat_selected -> {
                    // Clicking an already selected WeChat only makes sure Alipay is cleared.
                    if (viewWxpay?.isSelected == true) {
                        viewAlipay?.isSelected = false
                        return
                    }
                    // The selected item, read by selectedPosition; getOrNull yields null for an
                    // empty list or an out-of-range index.
                    var op: PhraseVipGoodsBean.SvipGoodsListBean? =
                        superVipGiftGoodsAdapter?.goodsList?.getOrNull(superVipGiftGoodsAdapter?.selectedPosition
                            ?: 0)
                    // WeChat is allowed only for items AppConstants.isSvipGoods accepts; otherwise
                    // the selection moves to the accepted item with the highest price text, where
                    // an unparsable price counts as 0.0.
                    if (!AppConstants.isSvipGoods(op)) {
                        //当前商品不支持微信支付时，改选价格最高的超级会员商品
                        val maxSuperVipGoods =
                            superVipGiftGoodsAdapter?.goodsList?.filter { AppConstants.isSvipGoods(it) }?.maxBy { AppConstants.getPriceText(it)?.toDoubleOrNull() ?: 0.0 }
                        // maxBy returns null when no item is accepted, which leads to the toast
                        // branch instead.
                        if (maxSuperVipGoods != null) {
                            op = maxSuperVipGoods
                            // indexOf gives -1 when the item is missing, and MathUtils.max clamps
                            // that to position 0.
                            superVipGiftGoodsAdapter?.goodsList?.indexOf(op)?.let {
                                //修改选中的
                                superVipGiftGoodsAdapter?.selectedPosition = MathUtils.max(it,0)
                            }
                            superVipGiftGoodsAdapter?.notifyDataSetChanged()
                            viewAlipay?.isSelected = false
                            viewWxpay?.isSelected = true
                            recyclerView?.smoothScrollToPosition(superVipGiftGoodsAdapter?.selectedPosition ?: 0)
                            updateSelectedUI(true)
                            return
                        } else {//如果没有超级会员其他的都不支持微信支付
                            // No acceptable item exists, so the selection and pay method stay
                            // unchanged.
                            ToastUtils.showToast("该商品不支持微信支付")
                            return
                        }
                    }

                    // The current item already supports WeChat, so only the pay method changes.
                    viewAlipay?.isSelected = false
                    viewWxpay?.isSelected = true

                    updateSelectedUI(true)
                }
                R.id.iv_super_svip_open -> {
                    // A logged-in user must pass the bound-phone check and a guest must pass the
                    // login check; if either fails, nothing more happens on this click.
                    if (LoginHelper.isLogin()){
                        if (!LoginHelper.checkBindPhone(context)) {
                            return
                        }
                    }else{
                        if (!LoginHelper.checkLogin(context)) {
                            return
                        }
                    }
                    
                    // Payment is blocked until the agreement toggle is selected.
                    if (tvAgreementToggle?.isSelected != true) {
                        ToastUtils.showToast("请先阅读并同意《会员服务协议》再开通")
                        return
                    }

                    var op: PhraseVipGoodsBean.SvipGoodsListBean? =
                        superVipGiftGoodsAdapter?.goodsList?.getOrNull(superVipGiftGoodsAdapter?.selectedPosition
                            ?: 0)

                    // The dialog closes only when payment succeeds; a failed payment keeps it open
                    // for another try.
                    getOrder(op, object : PayResult {
                        override fun onPayResult(orderId: String, success: Boolean, payType: String) {
                            if (success) {
                                dismiss()
                            }
                        }
                    }, fEntranceId)
                }
                R.id.tv_agreement_toggle -> {
                    tvAgreementToggle?.let {
                        // Flips only the view's selected state, which the open-button check above
                        // reads.
                        it.isSelected = !it.isSelected
                    }
                }
                R.id.tv_agreement_service -> {
                    WebBaseMiYuAct.startActivity(context, ApiUrls.VIP_PROTOCOL_URL, true)
                }
                // Reloads the goods list after a failed request.
                com.donkingliang.imageselector.R.id.layout_error_reload -> {
                    getGoods()
                }
            }
        }

        //下面是提供给外部的方法
        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): Builder {
            // Returns the Builder so it can be chained with creat and show.
            this.onDismissListener = onDismissListener
            return this
        }


        /**
         * Any exception while creating or starting the timer is printed and no countdown is shown.
         */
        private fun startCountDownTime(timeLong: Long) {
            try {
                // Ticks once per second, writing the remaining time as hours:minutes:seconds into
                // tvTime.
                countDownTimer = object : CountDownTimer(timeLong, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Example: 3,725,000 ms gives hour 1, minutes 2, seconds 5, displayed as
                        // 01:02:05; hours are not wrapped at 24.
                        val hour = millisUntilFinished/3600000
                        val m = millisUntilFinished / (1000 * 60) % 60
                        val s = (millisUntilFinished / 1000) % 60
                        tvTime?.run {
                            text =
                                "限时优惠 倒计时(" + (if (hour < 10) "0$hour" else hour).toString() + ":" + (if (m < 10) "0$m" else m).toString() + ":" + (if (s < 10) "0$s" else s).toString() + ")"
                        }
                    }

                    override fun onFinish() {
                        // When the countdown ends, a new one starts for a full day, so the display
                        // restarts instead of stopping at zero.
                        startCountDownTime(AppConstants.getOneDayMillis())
                    }
                }
                countDownTimer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 选中之后的事件
         */
        fun updateSelectedUI(isClick: Boolean = false) {
            var op: PhraseVipGoodsBean.SvipGoodsListBean? =
                superVipGiftGoodsAdapter?.goodsList?.getOrNull(superVipGiftGoodsAdapter?.selectedPosition
                    ?: 0)

            // Whether the selected item accepts WeChat drives the icon, the text colour and the
            // automatic pay-method choice.
            val isSuperVipGoods = AppConstants.isSvipGoods(op)

            // 非超级会员商品使用灰色的微信支付
            tvWxpay?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (isSuperVipGoods) R.drawable.ic_super_vip_pay_wxpay_selected else R.drawable.ic_super_vip_pay_wxpay_normal,
                    0,
                    R.drawable.phrase_bullet_member_privacy_selector,
                    0
            )

            // Items without WeChat support show the WeChat option greyed.
            tvWxpay?.setTextColor(ContextUtils.getResources().getColor(if (isSuperVipGoods) R.color.color_333333 else R.color.color_CCCCCC))

            //用户点击切换时不自动修改支付方式
            if (!isClick) {
                // Automatic choice: unsupported items force Alipay; supported items switch to
                // WeChat only when WeChat pay is enabled, otherwise the current method is kept.
                if (!isSuperVipGoods) {
                    viewAlipay?.isSelected = true
                    viewWxpay?.isSelected = false
                } else if (AppConstants.isWechatPayEnabled()) {
                    viewAlipay?.isSelected =  false
                    viewWxpay?.isSelected = true
                }
            }

            // A missing item or price gives an empty price string and a numeric price of 0.0,
            // which falls into the under-100 branch.
            val price = op?.price ?: ""
            val priceTextDouble = AppConstants.getPriceText(op)?.toDoubleOrNull() ?: 0.0
            val tips = AppConstants.getTips()
            // svip_type as a number indexes the period labels from AppConstants.getTips; a missing
            // or non-numeric type uses index 0.
            val index = op?.custom?.svip_type?.toIntOrNull() ?: 0
            // The auto-renew wording appears only for items priced under 100 with Alipay selected,
            // matching the is_trial flag getOrder sends.
            if (priceTextDouble < 100.0 && viewAlipay?.isSelected == true) { //价格低于100且选中支付宝
                // Without a first-month discount the text states the renewal price per period;
                // with one, it states the first-month price and then the regular price.
                if (!AppConstants.hasFirstMonthDiscount(op)) {//没折扣
                    tvTimeTip?.run {
                        val text = "按${price}元/${tips.getOrNull(index)}"
                        SpannableStringBuilderUtil().append(text).append(
                                    "自动续费",
                                    Color.parseColor("#F5AC7C")
                            ).append("，可随时取消").setView(this)
                    }
                }else{
                    tvTimeTip?.run {
                        val text = "首月${op?.firstDiscountPrice ?: ""}元/${tips.getOrNull(index)}，到期后按${price}元/${tips.getOrNull(index)}"
                        SpannableStringBuilderUtil().append(text).append(
                                "自动续费",
                                Color.parseColor("#F5AC7C")
                        ).setView(this)
                    }
                }
            } else {
                // In every other case the tip is the commodity name followed by price per period,
                // with an empty name when it is missing.
                tvTimeTip?.run {
                    text = (op?.commodityName
                        ?: "") + "${price}元/${tips.getOrNull(index)}"
                }
            }
        }

        //创建订单并支付
        fun getOrder(
            op: PhraseVipGoodsBean.SvipGoodsListBean?,
            payResult: PayResult?,
            entranceId: String?
        ) {
            // Does nothing without an item or once the Activity is finishing.
            if (op == null || ContextUtils.isActivityFinishing(context)) {
                return
            }
            val isAliPay = viewAlipay?.isSelected == true

            // WeChat payment needs the WeChat app; Alipay has no such check here.
            if (!isAliPay && !AppConstants.isWechatInstalled()) {
                ToastUtils.showToast("您未安装微信，请安装后再支付")
                return
            }
            // Calls within one second of the last accepted call, or of the last order response,
            // are ignored; abs also rejects times within a second before clickTime.
            if (Math.abs(System.currentTimeMillis() - clickTime) < 1000) {
                return
            }
            clickTime = System.currentTimeMillis()

            // The click event is recorded only when no order request is currently in flight, using
            // payment code "1" for Alipay and "2" for WeChat.
            if (payOrderModel == null || !payOrderModel!!.isRequest) {
                val payment: String = if (isAliPay) "1" else "2" //1为支付宝，2为微信

                EventTracker.getInstance().track(
                    "80000330",
                        "page",
                        payment,
                        "",
                    entranceId,
                        "click"
                )
            }

            // Order parameters: the server payment name, the item's ids and the entrance id, with
            // null sent as "".
            val hashMaps = HashMap<String, String>()
            hashMaps["commodityId"] = op.commodityId
            hashMaps["payment"] = (if (isAliPay) "ALIPAY" else "WXPAY")
            hashMaps["show_id"] = "${op.showId}"
            hashMaps["entranceId"] = entranceId ?: ""
            val price = AppConstants.getPriceText(op)?.toDoubleOrNull() ?: 0.0
            // Items priced under 100 count as trial; with an unparsable price, 0.0 also counts as
            // trial.
            val isTrial = if (price < 100) "1" else "0"
            // Only Alipay orders carry is_trial, so the WeChat branch reads "1" ==
            // hashMaps["is_trial"] as false.
            if (isAliPay) { //仅支付宝传试用标记
                hashMaps["is_trial"] = isTrial
            }
            viewLoading?.let { ViewUtils.setVisible(it, true) }

            // One PayOrderModel is created lazily and reused, so its isRequest flag covers later
            // calls from this Builder.
            if (payOrderModel == null) {
                payOrderModel = PayOrderModel()
            }
            // Alipay and WeChat use different order calls and response types but share the same
            // success and failure handling.
            if (isAliPay) {
                payOrderModel?.getAlipay(
                    ApiUrls.CREATE_ORDER_URL,
                    hashMaps,
                        object : HttpCallback<PayOrderBean>() {
                            // clickTime is refreshed on response, so the one-second guard counts
                            // from when the order arrived.
                            override fun onSuccess(data: PayOrderBean?) {
                                clickTime = System.currentTimeMillis()
                                if (ContextUtils.isActivityFinishing(context)) {
                                    return
                                }
                                data?.run {
                                    val payment: String = if (isAliPay) "1" else "2" //1为支付宝，2为微信

                                    EventTracker.getInstance().track(
                                        "80000330",
                                            "page",
                                            payment,
                                            "3",
                                        entranceId,
                                            "click"
                                    )
                                    viewLoading?.let { ViewUtils.setVisible(it, false) }

                                    try {
                                        // A trial Alipay order returns payContent as JSON wrapping
                                        // the real content, which is unwrapped; other orders pass
                                        // payContent as is, and a failed parse gives "".
                                        val preContent = if (isAliPay && isTrial == "1") {
                                            JsonUtils.fromJson(
                                                data.payContent, PayOrderContentBean::class.java
                                            )?.run {
                                                content
                                            } ?: ""
                                        } else {
                                            data.payContent
                                        }
                                        // PayModel codes run the other way from the tracking
                                        // codes: "2" selects Alipay and "1" selects WeChat here.
                                        PayModel.generalPayModel(if (isAliPay) "2" else "1")
                                            .pay(
                                                context,
                                            op.custom?.dingyue ?: "",
                                            "1" == hashMaps["is_trial"],
                                            preContent,
                                            data.orderId,
                                            fEntranceId,
                                                object : PayResult {
                                                    override fun onPayResult(
                                                        orderId: String,
                                                        success: Boolean,
                                                        payType: String
                                                    ) {
                                                        // On success the loading view covers the account
                                                        // refresh so the user cannot act on stale member
                                                        // data.
                                                        if (success) {
                                                            viewLoading?.let {
                                                                ViewUtils.setVisible(
                                                                        it,
                                                                        true
                                                                )
                                                            }
                                                            // The caller's callback, the success dialog and any
                                                            // refresh-failure toast all wait for this account
                                                            // refresh.
                                                            LoginHelper.getAccountInfo(object :
                                                                LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                                                override fun onResult(data: ZYAccountInfo?) {
                                                                    if (ContextUtils.isActivityFinishing(context)) {
                                                                        return
                                                                    }
                                                                    viewLoading?.let {
                                                                        ViewUtils.setVisible(
                                                                                it,
                                                                                false
                                                                        )
                                                                    }
                                                                    // payResult dismisses the dialog, and
                                                                    // PaySuccessDialog is then built on the same
                                                                    // Activity.
                                                                    payResult?.onPayResult(
                                                                            orderId,
                                                                        success,
                                                                            payType
                                                                    )
                                                                    //区分终生会员和超级会员
                                                                    val message =
                                                                        if (op.custom?.svip_type == "8") "终生会员" else "超级会员"

                                                                    // The message names the member kind: svip_type "8"
                                                                    // gets one label, every other type the other.
                                                                    PaySuccessDialog.Builder(context)
                                                                        .create(message)
                                                                        .show()

                                                                    //没有用户信息 刷新失败
                                                                    if (data == null) {
                                                                        // Payment already succeeded, so only the refresh
                                                                        // failure is reported.
                                                                        ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                                    }
                                                                }
                                                            }, true
                                                            )
                                                        } else {
                                                            // On failure AppInstallChecker receives a retry
                                                            // listener; onAgain calls getOrder again with the
                                                            // same item and the entranceId it is given.
                                                            AppInstallChecker.check(
                                                                    context,
                                                                    object :
                                                                        PayFailDialog.Builder.OnPayAgainListener {
                                                                        override fun onAgain(
                                                                            entranceId: String
                                                                        ) {
                                                                            // The retry passes the entranceId handed to onAgain,
                                                                            // not fEntranceId.
                                                                            getOrder(
                                                                                op,
                                                                                payResult,
                                                                                entranceId
                                                                            )
                                                                        }

                                                                        override fun onClose() {}
                                                                    })
                                                        }
                                                    }
                                                })
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                        ToastUtils.showToast("支付失败，请重新支付")
                                    }
                                }
                            }

                            // An order request failure hides the loading view and shows the server
                            // message.
                            override fun onFailure(code: String?, msg: String?) {
                                if (ContextUtils.isActivityFinishing(context)) {
                                    return
                                }
                                viewLoading?.let { ViewUtils.setVisible(it, false) }
                                ToastUtils.showToast(msg)
                            }
                        }
                )
            } else {
                // The WeChat path mirrors the Alipay one above, differing in response type,
                // content format and retry entrance id.
                payOrderModel?.getWxPay(
                    ApiUrls.CREATE_ORDER_URL,
                    hashMaps,
                        object : HttpCallback<PayOrderWechatBean>() {
                            override fun onSuccess(data: PayOrderWechatBean?) {
                                clickTime = System.currentTimeMillis()
                                if (ContextUtils.isActivityFinishing(context)) {
                                    return
                                }
                                data?.run {
                                    val payment: String = if (isAliPay) "1" else "2" //1为支付宝，2为微信
                                    EventTracker.getInstance().track(
                                        "80000330",
                                            "page",
                                            payment,
                                            "3",
                                        entranceId,
                                            "click"
                                    )
                                    viewLoading?.let { ViewUtils.setVisible(it, false) }

                                    try {

                                        // WeChat pay content arrives as an object and is
                                        // serialised back to a JSON string before being handed to
                                        // PayModel.
                                        val wxPayContent =
                                            JsonUtils.toJson(data.payContent)

                                        PayModel.generalPayModel(if (isAliPay) "2" else "1")
                                            .pay(
                                                context,
                                            op.custom?.dingyue ?: "",
                                            "1" == hashMaps["is_trial"],
                                            wxPayContent,
                                            data.orderId,
                                            fEntranceId,
                                                object : PayResult {
                                                    override fun onPayResult(
                                                        orderId: String,
                                                        success: Boolean,
                                                        payType: String
                                                    ) {
                                                        if (success) {
                                                            viewLoading?.let {
                                                                ViewUtils.setVisible(
                                                                        it,
                                                                        true
                                                                )
                                                            }
                                                            LoginHelper.getAccountInfo(object :
                                                                LoginHelper.AccountInfoCallback<ZYAccountInfo> {
                                                                override fun onResult(data: ZYAccountInfo?) {
                                                                    if (ContextUtils.isActivityFinishing(context)) {
                                                                        return
                                                                    }
                                                                    viewLoading?.let {
                                                                        ViewUtils.setVisible(
                                                                                it,
                                                                                false
                                                                        )
                                                                    }
                                                                    //区分终生会员和超级会员
                                                                    val message =
                                                                        if (op.custom?.svip_type == "8") "终生会员" else "超级会员"

                                                                    payResult?.onPayResult(
                                                                            orderId,
                                                                        success,
                                                                            payType
                                                                    )
                                                                    PaySuccessDialog.Builder(context)
                                                                        .create(message)
                                                                        .show()

                                                                    //没有用户信息 刷新失败
                                                                    if (data == null) {
                                                                        ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                                    }
                                                                }
                                                            }, true
                                                            )
                                                        } else {
                                                            AppInstallChecker.check(
                                                                    context,
                                                                    object :
                                                                        PayFailDialog.Builder.OnPayAgainListener {
                                                                        override fun onAgain(
                                                                            entranceId: String
                                                                        ) {
                                                                            // The WeChat retry passes fEntranceId and ignores
                                                                            // the entranceId given to onAgain.
                                                                            getOrder(
                                                                                op,
                                                                                payResult,
                                                                                fEntranceId
                                                                            )
                                                                        }

                                                                        override fun onClose() {}
                                                                    })
                                                        }
                                                    }
                                                })
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                        ToastUtils.showToast("支付失败，请重新支付")
                                    }
                                }
                            }

                            override fun onFailure(code: String?, msg: String?) {
                                if (ContextUtils.isActivityFinishing(context)) {
                                    return
                                }
                                viewLoading?.let { ViewUtils.setVisible(it, false) }
                                ToastUtils.showToast(msg)
                            }
                        }
                )
            }
        }

        /**
         * 当dialog销毁时候对于的一些东西也要被销毁掉
         */
        private fun release() {
            dialog = null
            try {
                EventTracker.getInstance().track(
                    "80000330",
                        "page",
                        "",
                        "",
                    fEntranceId,
                        "close"
                )
                // Stops the countdown and the infinite animation, which would otherwise keep
                // running after the dialog closes.
                countDownTimer?.cancel()
                animatorSet?.cancel()

                //移除生命周期监听
                lifecycleObserver?.let {
                    (context as? FragmentActivity)?.lifecycle?.removeObserver(it)
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        //销毁弹窗
        fun dismiss() {
            // Safe to call repeatedly: once the dialog reference is null, nothing happens, and
            // exceptions are only printed.
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //开启弹窗
        fun show() {
            try {
                // Does nothing after release or Activity destroy, since the dialog reference is
                // null then.
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Time of the last accepted order attempt or order response, used by getOrder's one-second
         * guard.
         */
        private var clickTime: Long = 0L//防止多次点击

        /**
         * Created on the first getOrder call and kept for the Builder's lifetime.
         */
        private var payOrderModel: PayOrderModel? = null
    }
}
