/*
 * Shows a modal offer for super-membership plans, built by a private Builder that the companion's
 * show() creates for each call. create() inflates the layout, ties dismissal to the host
 * activity's lifecycle, starts a looping pulse on the confirm button and logs show events, then
 * loadGoods fetches the regular plans. When the response's vip_info does not carry "1" in
 * is_shop_free_good, a trial-plan request follows. Each response stores its own views, adapter and
 * goods bean. setGoodsAdapter swaps the ViewPager and dot indicator between the two sides, and the
 * page listener keeps selectedPosition, which the confirm click uses to pick the plan for
 * PayTypeDialog. Dismissal runs release(), which logs close events, stops the animation and
 * unregisters the lifecycle observer.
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
import android.graphics.Paint
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.DotIndicatorAdapter
import com.ralberen.keyboard.adapter.PhraseVipAdapter
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.constants.SessionConstants
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.webview.PayResult
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.min

/**
 * 开通超级会员
 */
class PhraseOpenSuperVipDialog private constructor(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    /**
     * clickTime is static, so the one-second guard in show() applies across every caller and every
     * dialog instance, not per screen.
     */
    companion object {
        /**
         * 最后一次点击时间，防快速点击
         */
        var clickTime: Long = 0

        /**
         * Builds a fresh Builder per accepted call, so no plan data or selection carries over
         * between dialogs. page picks the tracking IDs and title; isAutoJump is not read here.
         */
        fun show(activity: Activity, entranceId: String, page: Int = TYPE_PHRASE, isAutoJump: Boolean = true) {
            // abs() measures the gap in either direction. Example: a call at 10 000 ms followed by
            // one at 10 600 ms gives 600 < 1000, so the second call returns without showing
            // anything.
            if (abs(System.currentTimeMillis() - clickTime) < 1000) {
                return
            }
            // The timestamp is stored before the dialog is built, so a repeat call inside the
            // window is dropped even while the first one is still being created.
            clickTime = System.currentTimeMillis()
            Builder(activity).create(entranceId, page).show()
        }

        /**
         * 能打开SVIP弹窗的标签
         */
        fun canOpenVip() = (!LoginHelper.isLogin() && LoginHelper.isVip(ContextUtils.getContext())) || LoginHelper.isSuperVip(
            ContextUtils.getContext()
        )

        /**
         * Values accepted as page in show() and create(); create() and release() choose event IDs
         * from them, initView uses TYPE_PAY for the title, and any other value logs no entry
         * events.
         */
        const val TYPE_PHRASE = 0

        const val TYPE_PHRASE_OVERRUN = 1

        const val TYPE_PHRASE_SEARCH = 2

        const val TYPE_PAY = 3
    }

    /**
     * Holds every view reference and all plan state for one dialog and acts as the single click
     * listener. create() must run before show(), because show() does nothing while dialog is null.
     */
    private class Builder(private val activity: Activity) : View.OnClickListener {

        /**
         * Becomes null in release() and when the activity is destroyed, after which show(),
         * dismiss() and isShow() do nothing or report false.
         */
        private var dialog: PhraseOpenSuperVipDialog? = null

        /**
         * 根节点视图
         */
        private var rootView: View? = null

        /**
         * 生命周期监听器
         */
        private var lifecycleObserver: LifecycleObserver? = null

        /**
         * dialog dismiss监听器
         */
        private var onDismissListener: DialogInterface.OnDismissListener? = null

        /**
         * 点击入口ID
         */
        private var entranceId: String = ""

        /**
         * 弹窗类型
         */
        private var type: Int = 0

        /**
         * 标题
         */
        private var tvTitle: TextView? = null

        /**
         * 加载中视图
         */
        private var flLoading: FrameLayout? = null

        /**
         * 加载失败视图
         */
        private var flError: FrameLayout? = null

        /**
         * 免费档位标签
         */
        private var tvFreeToggle: TextView? = null

        /**
         * 提示标签
         */
        private var tvTips: TextView? = null

        /**
         * 我已阅读并同意《会员服务协议》标签
         */
        private var tvAgreementToggle: TextView? = null

        /**
         * 会员说明文字
         */
        private var tvText: TextView? = null

        /**
         * 档位列表
         */
        private var viewPager: ViewPager? = null

        /**
         * 指示器
         */
        private var magicIndicator: MagicIndicator? = null

        /**
         * 指示器适配器
         */
        private var magicIndicatorAdapter: DotIndicatorAdapter? = null

        /**
         * 按钮缩放动画
         */
        private var animatorSet: AnimatorSet? = null

        /**
         * 立即开通按钮
         */
        private var btOk: Button? = null

        /**
         * 普通档位视图列表
         */
        private var normalViews = mutableListOf<View>()

        /**
         * 免费试用可选中视图列表
         */
        private var freeViews = mutableListOf<View>()

        /**
         * 普通viewPage适配器
         */
        private var normalVipAdapter: PhraseVipAdapter? = null

        /**
         * 免费viewPage适配器
         */
        private var freeVipAdapter: PhraseVipAdapter? = null

        /**
         * 普通档位请求错误
         */
        private var isNormalError: Boolean = false

        /**
         * 免费档位
         */
        private var isFreeGoods: Boolean = false

        /**
         * 是否为试用档位
         */
        private var isTrial: Boolean = false

        /**
         * 非免费档位数据
         */
        private var normalVipGoodsBean: PhraseVipGoodsBean? = null

        /**
         * 免费档位数据
         */
        private var freeVipGoodsBean: PhraseVipGoodsBean? = null

        /**
         * 选中的档位下标
         */
        private var selectedPosition = 0

        /**
         * viewPage 滚动后当前项
         */
        private var currentPosition = 0

        /**
         * 免费档位请求错误
         */
        private var isFreeError: Boolean = false

        /**
         * 创建弹窗
         * @param entranceId 弹窗入口ID
         * @param page 类型
         */
        fun create(entranceId: String, page: Int = TYPE_PHRASE): Builder {
            this.entranceId = entranceId
            this.type = page
            // The dialog is given the activity as its context, so its window belongs to that
            // activity and must be gone before the activity is destroyed.
            dialog = PhraseOpenSuperVipDialog(activity, R.style.WeslyDialog)
            // Inflating with a null parent drops the root's XML layout params, which is why
            // explicit params are passed to setContentView below.
            rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_phrase_open_super_vip, null)
            //设置宽高为平铺
            val requestWidth = ScreenUtils.getScreenWidth()
            // Width is the full screen width in pixels; height follows the content.
            val layoutParams = ViewGroup.LayoutParams(requestWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootView?.let { dialog?.setContentView(it, layoutParams) }
            // The window is sized and centered as well, since the content params alone do not set
            // the window's own width.
            dialog?.window?.apply {
                //设置弹窗居中显示
                setGravity(Gravity.CENTER)
                //设置显示宽高为平铺
                setLayout(requestWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            //默认Dialog的设置不支持返回键和点击外部消失
            dialog?.setCancelable(false)
            //dialog 消失时监听
            dialog?.setOnDismissListener {
                // The caller's listener runs first, while the Builder's fields are still intact;
                // release() then clears dialog and stops the animation.
                onDismissListener?.onDismiss(it)
                release()
            }
            //监听Activity 销毁
            lifecycleObserver = object : LifecycleObserver {
                // Dismisses on activity destruction so the dialog window is not left attached to a
                // destroyed activity.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                    // Cleared here as well because the dismiss callback that runs release() may
                    // arrive after the activity is gone.
                    dialog = null
                }
            }
            //通知activity将该dialog加入监听列表
            lifecycleObserver?.let { (activity as? FragmentActivity)?.lifecycle?.addObserver(it) }
            // initView must come before initData and the animation below, because loadGoods'
            // callbacks and the animator use the views it looks up.
            initView()
            initData()
            // Skipped when the layout has no bt_ok, since btOk stays null.
            btOk?.apply {
                try {
                    // The 7 keyframes give 6 equal segments of about 167 ms within the 1000 ms
                    // cycle. The first four (about 667 ms) shrink to 0.9, recover, shrink to 0.88
                    // and recover; the last two hold at 1.
                    val animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f)
                    // Repeats forever; release() is the only place that cancels it.
                    animatorX.repeatCount = ValueAnimator.INFINITE
                    animatorX.duration = 1000
                    val animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f)
                    animatorY.repeatCount = ValueAnimator.INFINITE
                    animatorY.duration = 1000
                    animatorSet = AnimatorSet()
                    // The interpolator set on the AnimatorSet is applied to both child animators,
                    // so the keyframe segments advance at constant speed.
                    animatorSet?.interpolator = LinearInterpolator()
                    animatorSet?.playTogether(animatorX, animatorY)
                    animatorSet?.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // Logs the entrance "show" event; each of the four page types has its own ID, and
            // unknown types log nothing.
            when (type) {
                TYPE_PHRASE -> {
                    EventTracker.getInstance().track("80000206", "entry", "", "1", "", "show")
                }
                TYPE_PHRASE_OVERRUN -> {
                    EventTracker.getInstance().track("80000202", "entry", "", "1", "", "show")
                }
                TYPE_PHRASE_SEARCH -> {
                    EventTracker.getInstance().track("80000209", "entry", "", "1", "", "show")
                }
                TYPE_PAY -> {
                    EventTracker.getInstance().track("80000211", "entry", "", "1", "", "show")
                }
                else -> {

                }
            }
            // A second "page" event pair, logged only for TYPE_PHRASE and TYPE_PHRASE_SEARCH; it
            // records both click and show with the value "1".
            when (type) {
                TYPE_PHRASE -> {
                    EventTracker.getInstance().track("80000204", "page", "", "1", "", "click")
                    EventTracker.getInstance().track("80000204", "page", "", "1", "", "show")
                }
                TYPE_PHRASE_SEARCH -> {
                    EventTracker.getInstance().track("80000207", "page", "", "1", "", "click")
                    EventTracker.getInstance().track("80000207", "page", "", "1", "", "show")
                }
            }
            // Returned so the caller can chain show() directly.
            return this
        }

        /**
         * Registers this Builder as listener for six views; onClick tells them apart by ID.
         */
        private fun initView() {

            rootView?.findViewById<View>(R.id.bt_ok)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.tv_buy_package)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.tv_free_toggle)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.tv_agreement_toggle)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.tv_agreement_service)?.setOnClickListener(this)
            rootView?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)
            tvTitle = rootView?.findViewById(R.id.tv_title)
            tvFreeToggle = rootView?.findViewById(R.id.tv_free_toggle)
            tvTips = rootView?.findViewById(R.id.tv_tips)
            tvText = rootView?.findViewById(R.id.tv_text)
            magicIndicator = rootView?.findViewById<MagicIndicator>(R.id.magic_indicator)
            viewPager = rootView?.findViewById<ViewPager>(R.id.view_pager)
            btOk = rootView?.findViewById(R.id.bt_ok)
            tvAgreementToggle = rootView?.findViewById(R.id.tv_agreement_toggle)
            flLoading = rootView?.findViewById(R.id.fl_loading)
            flError = rootView?.findViewById(R.id.fl_error)
            // The highlight color follows UserManager.isNewVersion(), the same switch that picks
            // the item styling in loadGoods.
            tvText?.text = Html.fromHtml(
                "开通<font color='${if (!UserManager.isNewVersion()) "#F57F2E" else "#FF5E8C"}'>“超级会员”</font><br/>即可享受语弹和更多其他权益"
            )
            // The free toggle starts selected but hidden; the response handling in loadGoods
            // decides its visibility and real selection.
            tvFreeToggle?.isSelected = true
            // Agreement consent starts preselected only when UserManager.isAgreed() is true;
            // otherwise the user must tick it before paying.
            tvAgreementToggle?.isSelected = UserManager.isAgreed()
            // Stays hidden until a response's vip_info makes it visible.
            tvFreeToggle?.let { ViewUtils.setVisible(it, false) }
            // TYPE_PAY gets its own title; every other page type shows the membership title.
            tvTitle?.text = if (type == TYPE_PAY) "免费次数用完啦" else "超级会员"
        }

        /**
         * Goods are requested only when the host is a BaseActivity. loadGoods' callbacks also
         * return early whenever that cast fails, so the lifecycle check there relies on the same
         * type.
         */
        private fun initData() {
            if (activity !is BaseActivity) {
                return
            }
            loadGoods()
        }

        /**
         * 事件处理
         */
        override fun onClick(v: View?) {
            // Routes clicks from the six views registered in initView.
            when (v?.id) {
                R.id.bt_ok -> {
                    //立即开通
                    if (tvAgreementToggle?.isSelected == true) {
                        // The trial side is used exactly when the free toggle is selected.
                        // setGoodsAdapter keeps that flag in step with the side shown in the
                        // pager.
                        val isFreeTrial = tvFreeToggle != null && tvFreeToggle!!.isSelected
                        // Picks the stored response for the side being shown; it is null until
                        // that side's request succeeds.
                        val vipGoodsBean = if (isFreeTrial) freeVipGoodsBean else normalVipGoodsBean
                        //点击
                        if (isFreeTrial) {
                            // Trial purchase click events, one ID per page type.
                            when (type) {
                                TYPE_PHRASE -> {
                                    EventTracker.getInstance().track("80000205", "entry", "", "1", "", "click")
                                }
                                TYPE_PHRASE_OVERRUN -> {
                                    EventTracker.getInstance().track("80000201", "entry", "", "1", "", "click")
                                }
                                TYPE_PHRASE_SEARCH -> {
                                    EventTracker.getInstance().track("80000208", "entry", "", "1", "", "click")
                                }
                                TYPE_PAY -> {
                                    EventTracker.getInstance().track("80000210", "entry", "", "1", "", "click")
                                }
                                else -> {

                                }
                            }
                        } else {
                            // Regular purchase click events reuse the same IDs that create()
                            // logged as "show" for each type.
                            when (type) {
                                TYPE_PHRASE -> {
                                    EventTracker.getInstance().track("80000206", "entry", "", "1", "", "click")
                                }
                                TYPE_PHRASE_OVERRUN -> {
                                    EventTracker.getInstance().track("80000202", "entry", "", "1", "", "click")
                                }
                                TYPE_PHRASE_SEARCH -> {
                                    EventTracker.getInstance().track("80000209", "entry", "", "1", "", "click")
                                }
                                TYPE_PAY -> {
                                    EventTracker.getInstance().track("80000211", "entry", "", "1", "", "click")
                                }
                                else -> {

                                }
                            }
                        }
                        // Page-level click with value "2", distinct from the "1" logged in
                        // create(), for the same two page types.
                        when (type) {
                            TYPE_PHRASE -> {
                                EventTracker.getInstance().track("80000204", "page", "", "2", "", "click")
                            }
                            TYPE_PHRASE_SEARCH -> {
                                EventTracker.getInstance().track("80000207", "page", "", "2", "", "click")
                            }
                        }

                        // Reached while a request is still pending or after it failed. The
                        // tracking above has already been logged, and no payment dialog opens.
                        if (vipGoodsBean == null) {
                            //正在获取商品中，请稍候
                            ToastUtils.show("正在获取数据中...")
                            return
                        }

                        // getOrNull yields null instead of throwing when selectedPosition is past
                        // the end of the list.
                        val goodsBean =
                            vipGoodsBean.svip_goods_list?.getOrNull(selectedPosition)
                        //点击付款
                        PayTypeDialog.Builder(activity).create(
                            goodsBean,
                            isFreeTrial,
                            isFreeGoods,
                            entranceId
                        ).setPayResult(object : PayResult {
                            // Only a successful payment closes this dialog; on failure it stays
                            // open so the user can try again.
                            override fun onPayResult(orderId: String, isSuccess: Boolean, payType: String) {
                                if (isSuccess) {
                                    //支付成功，弹窗消失
                                    dismiss()
                                }
                            }
                        }).show()
                    } else {
                        // The agreement toggle must be selected; initView preselects it from
                        // UserManager.isAgreed().
                        ToastUtils.show("请先阅读并同意《会员服务协议》再开通")
                    }
                }
                // Reads the toggle before setGoodsAdapter flips it. The error overlay then
                // reflects the failure flag of the side being switched to.
                R.id.tv_free_toggle -> {
                    if (tvFreeToggle?.isSelected == false) {
                        //切换为免费试用档位
                        setGoodsAdapter(true)
                        // isFreeError is not assigned anywhere in the shown code.
                        flError?.let { ViewUtils.setVisible(it, isFreeError) }
                    } else {
                        //切换为普通档位
                        setGoodsAdapter(false)
                        // isNormalError is not assigned anywhere in the shown code.
                        flError?.let { ViewUtils.setVisible(it, isNormalError) }
                    }
                }
                R.id.tv_agreement_toggle -> {
                    tvAgreementToggle?.apply {
                        // Flips the state; isSelected != true turns true into false and false into
                        // true.
                        isSelected = isSelected != true
                    }
                }
                // Opens the membership agreement page in the in-app web activity.
                R.id.tv_agreement_service -> {
                    //我已阅读并同意《会员服务协议》
                    WebBaseMiYuAct.startActivity(activity, ApiUrls.MEMBER_AGREEMENT_URL, true)
                }
                // Shows the loading overlay again while the request is retried.
                R.id.layout_error_reload -> {
                    flLoading?.let { ViewUtils.setVisible(it, true) }
                    // Retries the side of the last request, because isTrial holds the argument of
                    // the most recent loadGoods call. Example: if the regular list loaded and the
                    // chained trial request failed, reload fetches trial plans again.
                    loadGoods(isTrial)
                }
                // Leaving always logs the event and closes this dialog. It first opens
                // SuperVipDialog only for one of three entrance IDs, and only when that entrance's
                // popup switch is "1" and the user is new.
                R.id.tv_buy_package -> {
                    //关闭弹窗，满足入口开关时转到其他会员弹窗
                    val isSearchCountEntrance =
                        entranceId == "YDSSCSYW"
                                && UserManager.getPopupGoods()?.brush_search_num_onoff == "1"
                                && UserManager.isNewUser()
                    val isSearchBannerEntrance =
                        entranceId == "YDSSBANNER"
                                && UserManager.getPopupGoods()?.brush_search_onoff == "1"
                                && UserManager.isNewUser()
                    val isIndexRecommendEntrance =
                        entranceId == "YDSY"
                                && UserManager.getPopupGoods()?.brush_index_rec_onoff == "1"
                                && UserManager.isNewUser()
                    // The other dialog is shown before this one is dismissed, so the two briefly
                    // overlap.
                    if (isSearchCountEntrance || isSearchBannerEntrance || isIndexRecommendEntrance) {
                        SuperVipDialog.show(activity, entranceId)
                    }
                    EventTracker.getInstance().track("80000203", "entry", "", "1", "", "click")
                    dismiss()
                }
            }
        }

        /**
         * 加载商品列表
         * @param isTrial 是否加载免费试用商品
         */
        private fun loadGoods(isTrial: Boolean = false) {
            // Stored so the reload button repeats the same kind of request.
            this.isTrial = isTrial
            val finalParam = HashMap<String, String>()
            // "2" requests trial plans and "1" regular plans.
            finalParam["type"] = if (isTrial) "2" else "1"
            // goods_ids is sent only when free goods are not disabled and member goods with that
            // field exist. Otherwise the request carries only "type".
            if (!SessionConstants.isFreeDisabled()) {
                if (isTrial) {
                    UserManager.getMemberGoods()?.let {
                        it.goods_ids_free?.let { ids ->
                            finalParam["goods_ids"] = ids
                        }
                    }
                } else {
                    UserManager.getMemberGoods()?.let {
                        it.goods_ids?.let { ids ->
                            finalParam["goods_ids"] = ids
                        }
                    }
                }
            }
            HttpManager.request(ApiUrls.PHRASE_VIP_GOODS, finalParam, object :

                HttpCallback<PhraseVipGoodsBean>() {
                override fun onSuccess(data: PhraseVipGoodsBean?) {
                    // Drops the response when the host is not a BaseActivity or has been
                    // destroyed, so no views of a dead activity are touched.
                    if ((activity as? BaseActivity)?.isDestroy() != false) {
                        return
                    }
                    // A null body changes nothing: the loading overlay stays visible and no error
                    // is shown.
                    if (data != null) {
                        flLoading?.let { ViewUtils.setVisible(it, false) }
                        flError?.let { ViewUtils.setVisible(it, false) }
                        // One inflated item per plan, in the order of svip_goods_list; the list
                        // becomes this side's ViewPager pages.
                        val goodsList = mutableListOf<View>()
                        data.svip_goods_list?.forEachIndexed { position, bean ->
                            val view = LayoutInflater.from(activity)
                                .inflate(R.layout.fragment_phrase_vip_item, null)
                            val llItemRoot = view.findViewById<View>(R.id.ll_item_root)
                            val tvDay = view.findViewById<TextView>(R.id.tv_day)
                            val tvPriceTips = view.findViewById<TextView>(R.id.tv_price_tips)
                            val tvRenew = view.findViewById<TextView>(R.id.tv_renew)
                            val tvPricePrefix = view.findViewById<TextView>(R.id.tv_price_prefix)
                            val tvItemTips = view.findViewById<TextView>(R.id.tv_tips)
                            val ivActiveAngle = view.findViewById<ImageView>(R.id.iv_active_angle)
                            val ivActiveAngleBottom =
                                view.findViewById<ImageView>(R.id.iv_active_angle_bottom)
                            tvDay?.text = bean?.commodityName ?: ""
                            // Picks the item style with the same version switch used for the
                            // header text in initView.
                            if (!UserManager.isNewVersion()) {
                                //普通皮肤
                                tvDay?.setTextColor(ContextUtils.getResources().getColorStateList(R.color.color_f57f2e_333333_selector))
                                // Uses the prefix "然后￥" when isFreeGoods is set, otherwise the
                                // plain currency sign.
                                tvPricePrefix?.text = if (isFreeGoods) "然后￥" else "￥"
                                // The period name is looked up in AppConstants.svipTypeNames() by
                                // svip_type. A missing or non-numeric svip_type falls back to
                                // index 0.
                                tvPriceTips?.text = "${bean?.price ?: ""}元/${
                                    AppConstants.svipTypeNames().getOrNull(
                                        bean?.custom?.svip_type?.toIntOrNull() ?: 0
                                    )
                                }"
                                tvRenew?.setTextColor(ContextUtils.getResources().getColorStateList(R.color.color_f57f2e_333333_selector))
                                tvRenew?.text =
                                    if (isTrial) {
                                        "免费试用三天"
                                    } else {
                                        if (isFreeGoods) {
                                            "下次自动续费"
                                        } else {
                                            ""
                                        }
                                    }
                                // Clearing all paint flags removes any strike-through left from
                                // the other style.
                                tvRenew?.paintFlags = 0
                                tvRenew?.let { ViewUtils.setVisible(it, isFreeGoods) }
                                tvItemTips?.let { ViewUtils.setVisible(it, false) }
                                ivActiveAngle?.let { ViewUtils.setVisible(it, false) }
                                ivActiveAngleBottom?.let { ViewUtils.setVisible(it, false) }
                                llItemRoot?.setBackgroundResource(R.drawable.shape_vip_guide_item_selector)
                            } else {
                                //深色皮肤
                                tvDay?.setTextColor(ContextUtils.getResources().getColorStateList(R.color.color_ff5e8c_333333_selector))
                                tvPricePrefix?.text = ""
                                tvPriceTips?.text = "优惠价${
                                    bean?.price ?: ""
                                }元/${
                                    AppConstants.svipTypeNames().getOrNull(
                                        bean?.custom?.svip_type?.toIntOrNull() ?: 0
                                    )
                                }"
                                // The shown original price is the plan price plus a fixed amount:
                                // 60 when svip_type parses to 8, otherwise 20. Example: price
                                // "19.9" with svip_type "8" gives "79.9"; with svip_type "3" or
                                // none it gives "39.9".
                                val price = bean?.price?.toBigDecimalOrNull()?.let { originalPrice ->
                                    val proportion = bean.custom?.svip_type?.toIntOrNull()?.let {
                                        if (it == 8) 60 else 20
                                    } ?: 20

                                    originalPrice.add(BigDecimal(proportion)).toString()
                                }
                                tvRenew?.setTextColor(ContextUtils.getResources().getColorStateList(R.color.color_ff5e8c_333333_selector))
                                tvRenew?.text =
                                    if (isTrial) {
                                        "免费试用三天"
                                    } else {
                                        "原价$price"
                                    }
                                // Strike-through marks the raised price as struck out only on
                                // regular items; trial items show plain trial text.
                                tvRenew?.paintFlags =
                                    if (isTrial) {
                                        0
                                    } else {
                                        Paint.STRIKE_THRU_TEXT_FLAG
                                    }
                                tvRenew?.let { ViewUtils.setVisible(it, true) }
                                tvItemTips?.text = "原价$price"
                                tvItemTips?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                                // In this style the separate tips label carries the struck price
                                // only on trial items, where tvRenew shows the trial text instead.
                                tvItemTips?.let { ViewUtils.setVisible(it, isTrial) }
                                ivActiveAngle?.let { ViewUtils.setVisible(it, true) }
                                ivActiveAngleBottom?.let { ViewUtils.setVisible(it, true) }
                                llItemRoot?.setBackgroundResource(R.drawable.shape_vip_guide_item_selector_active)
                            }
                            // Highlights the item at selectedPosition. The flag is set only when
                            // the views are built.
                            llItemRoot?.isSelected = position == selectedPosition
                            // Every page view is marked selected, so its selector state comes from
                            // llItemRoot's flag alone.
                            view.isSelected = true
                            goodsList.add(view)
                        }

                        // When isFreeGoods is false, is_shop_free_good is overwritten with "1" on
                        // the response. That hides the toggle and tips and sends the regular
                        // branch below to setGoodsAdapter(false).
                        data.vip_info?.apply {
                            if (!isFreeGoods) {
                                is_shop_free_good = "1"
                            }
                            tvFreeToggle?.let { ViewUtils.setVisible(it, is_shop_free_good != "1") }
                            tvTips?.let { ViewUtils.setVisible(it, is_shop_free_good != "1") }
                        }
                        // Stores the trial side, then shows whichever side the toggle currently
                        // selects. This lets the user switch back while the trial request is
                        // pending.
                        if (isTrial) {
                            freeViews = goodsList
                            freeVipGoodsBean = data
                            freeVipAdapter = PhraseVipAdapter()
                            freeVipAdapter?.setData(goodsList)
                            if (tvFreeToggle?.isSelected == true) {
                                setGoodsAdapter(true)
                            } else {
                                setGoodsAdapter(false)
                            }
                        } else {
                            // Replaces the regular side's views, data and adapter. Any earlier
                            // adapter is discarded.
                            normalViews = goodsList
                            normalVipGoodsBean = data
                            normalVipAdapter = PhraseVipAdapter()
                            normalVipAdapter?.setData(goodsList)
                            // If free goods are offered, the toggle is preselected and the trial
                            // list is requested. The pager gets no adapter until that trial
                            // response calls setGoodsAdapter.
                            if (data.vip_info?.is_shop_free_good != "1") {
                                tvFreeToggle?.isSelected = true
                                loadGoods(true)
                            } else {
                                tvFreeToggle?.isSelected = false
                                setGoodsAdapter(false)
                            }
                        }
                    }
                }

                // Shows the error overlay but leaves stored beans and adapters untouched, so the
                // side that already loaded keeps working.
                override fun onFailure(code: String?, message: String?) {
                    if ((activity as? BaseActivity)?.isDestroy() != false) {
                        return
                    }
                    flLoading?.let { ViewUtils.setVisible(it, false) }
                    flError?.let { ViewUtils.setVisible(it, true) }
                }
            })
        }

        /**
         * 切换免费试用/普通档位
         */
        fun setGoodsAdapter(isFree: Boolean) {
            // Switches button text, toggle label and state, tips, indicator data and pager adapter
            // together, so isFreeTrial in onClick matches the side shown.
            if (isFree) {
                //免费试用
                btOk?.text = "开始免费试用3天"
                tvFreeToggle?.text = "已开启免费试用"
                tvFreeToggle?.isSelected = true
                tvTips?.let { ViewUtils.setVisible(it, true) }
                // The indicator is refreshed before the adapter is swapped.
                setMagicIndicator(freeVipGoodsBean?.svip_goods_list)
                viewPager?.adapter = freeVipAdapter
                if (freeViews.isNotEmpty()) {
                    // Clamps the selection to the new list. Example: selectedPosition 3 with two
                    // trial items becomes 1. currentPosition is passed unclamped, and ViewPager
                    // clamps it to the adapter's range itself.
                    selectedPosition = min(selectedPosition, freeViews.size - 1)
                    viewPager?.setCurrentItem(currentPosition, false)
                }
            } else {
                btOk?.text = "立即开通"
                tvFreeToggle?.text = "免费试用已关闭"
                tvFreeToggle?.isSelected = false
                // INVISIBLE keeps the tips' space when a trial bean exists, so the layout does not
                // jump when switching; GONE collapses it.
                tvTips?.visibility = if (freeVipGoodsBean != null) View.INVISIBLE else View.GONE
                setMagicIndicator(normalVipGoodsBean?.svip_goods_list)
                viewPager?.adapter = normalVipAdapter
                if (normalViews.isNotEmpty()) {
                    selectedPosition = min(selectedPosition, normalViews.size - 1)
                    viewPager?.setCurrentItem(currentPosition, false)
                }
            }
        }

        /**
         * 刷新指示器数据
         * @param data 商品集合
         */
        fun setMagicIndicator(data: List<PhraseVipGoodsBean.SvipGoodsListBean>?) {
            // A null or empty list leaves the indicator showing the previous side's dots.
            if (data.isNullOrEmpty())
                return
            // The adapter is created only once. Later calls only replace its data, so the page
            // listener below is registered a single time.
            if (magicIndicatorAdapter != null) {
                magicIndicatorAdapter?.setData(data)
                return
            }
            val commonNavigator = CommonNavigator(activity)
            commonNavigator.isAdjustMode = false
            magicIndicatorAdapter = DotIndicatorAdapter(viewPager)
            magicIndicatorAdapter?.setData(data)
            commonNavigator.adapter = magicIndicatorAdapter
            magicIndicator?.navigator = commonNavigator
            // Binds the indicator to the pager so it follows page changes.
            ViewPagerHelper.bind(magicIndicator, viewPager)
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Swiping changes both the shown page and the plan that the confirm button pays
                // for.
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    selectedPosition = position
                }
            })
        }

        /**
         * The listener runs from create()'s dismiss handler, before release() clears the Builder's
         * state.
         */
        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = onDismissListener
            return this
        }

        /**
         * 释放资源，dialog被关闭时调用
         */
        private fun release() {
            // Clearing dialog makes later show() and dismiss() calls no-ops.
            dialog = null
            try {
                // Close events mirror the entrance "show" IDs logged in create() for each type.
                when (type) {
                    TYPE_PHRASE -> {
                        EventTracker.getInstance().track("80000206", "entry", "", "1", "", "close")
                    }
                    TYPE_PHRASE_OVERRUN -> {
                        EventTracker.getInstance().track("80000202", "entry", "", "1", "", "close")
                    }
                    TYPE_PHRASE_SEARCH -> {
                        EventTracker.getInstance().track("80000209", "entry", "", "1", "", "close")
                    }
                    TYPE_PAY -> {
                        EventTracker.getInstance().track("80000211", "entry", "", "1", "", "close")
                    }
                    else -> {

                    }
                }
                // Page close events are logged only for the same two types that logged page events
                // in create().
                when (type) {
                    TYPE_PHRASE -> {
                        EventTracker.getInstance().track("80000204", "page", "", "1", "", "close")
                    }
                    TYPE_PHRASE_SEARCH -> {
                        EventTracker.getInstance().track("80000207", "page", "", "1", "", "close")
                    }
                }
                // Stops the infinite pulse started in create().
                animatorSet?.cancel()
                // Removes the observer added in create(), so the activity lifecycle no longer
                // holds this Builder.
                lifecycleObserver?.let { (activity as? FragmentActivity)?.lifecycle?.removeObserver(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 关闭Dialog
         */
        fun dismiss() {
            try {
                // Exceptions from Dialog.dismiss() are printed instead of thrown. A successful
                // dismiss leads to release() through the listener set in create().
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 销毁Dialog
         */
        fun onDestroy() {
            // Same steps as the lifecycle observer's handler.
            dismiss()
            dialog = null
        }

        fun isShow(): Boolean {
            // False once dialog is null, whether after release() or activity destruction.
            return dialog?.isShowing == true
        }

        /**
         * 显示Dialog
         */
        fun show() {
            try {
                // Does nothing when create() was not called or the dialog was already released;
                // exceptions from Dialog.show() are printed instead of thrown.
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
