/*
 * Runs a membership purchase page: an image pager that advances on its own, a countdown clock, a
 * horizontal goods list loaded from the server with an optional free-trial list, an Alipay/WeChat
 * choice and an agreement check that gates paying. onViewCreated calls initView (listeners, pulse
 * animation, pager indicator), then initData (agreement text, default payment, pager images,
 * countdown, first goods request). getGoods stores each response in normalPhraseVipGoodsBean or
 * freePhraseVipGoodsBean, and setGoodsAdapter then updateSelectedUI show the active list and match
 * the payment options to the selected item. The selected state of tv_toggle decides which stored
 * bean every later click reads, and a tap on the buy button goes through onClick to getOrder,
 * which creates the order, runs the payment and shows a success dialog or a retry path. Broadcast
 * events clear the paying flag, and a login change either reloads goods or closes the page.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.Group
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.donkingliang.imageselector.R as SelectorR
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.biz.bean.ZYAccountInfo
import com.ralberen.biz.nurvideoijkplayer.nurvideoplayer.VideoAnimView
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.biz.utils.SpannableStringBuilderUtil
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseVipGoodsAdapter
import com.ralberen.keyboard.adapter.PhraseVipAdapter
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderContentBean
import com.ralberen.keyboard.bean.PayOrderWechatBean
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.dialog.PayFailDialog
import com.ralberen.keyboard.dialog.PaySuccessDialog
import com.ralberen.keyboard.fragment.BaseMiYuFragment
import com.ralberen.keyboard.keyboard.bulletphrase.BasePhraseBullet
import com.ralberen.keyboard.view.CountdownView
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.ralberen.keyboard.webview.PayOrderModel
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayResult
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.AppInstallChecker
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.constant.FromConstants
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.RunningActivityManager
import com.cyralin.llibrary.utils.AppUtil

import java.util.ArrayList
import java.util.Observable
import java.util.Observer
import kotlin.math.abs

/**
 * Acts as a BasePhraseBullet so the host can read isPaying and obtain the fragment, and as a
 * java.util Observer so EventBroadcaster can deliver EventMessage objects to update.
 */
class PhraseBulletGuideThreeBMiYuFragment : BaseMiYuFragment(), View.OnClickListener, BasePhraseBullet, Observer {
    /**
     * Rebuilt on every successful goods response, so it holds the list from whichever request
     * finished last; the fragment's RecyclerView and the WeChat fallback both read its
     * selectedPosition.
     */
    private var rvPhraseVipAdapter: PhraseVipGoodsAdapter? = null
    private var videoAnimView: VideoAnimView? = null
    private var imagePageAdapter: PhraseVipAdapter? = null
    /**
     * Drawable resource ids that initData hands to ImageLoader one per page; their count also sets
     * the pager's offscreen limit, the indicator's tab count and the fallback modulus for
     * auto-advance.
     */
    private var imageIds = listOf(
        R.drawable.ic_phrase_bullet_guide_image_phrase_1,
        R.drawable.ic_phrase_bullet_guide_image_phrase_2,
        R.drawable.ic_phrase_bullet_guide_image_phrase_3,
        R.drawable.ic_phrase_bullet_guide_image_phrase_4
    )
    private var animatorSet: AnimatorSet? = null
    /**
     * Time of the last accepted order attempt, used by getOrder to drop taps that come within one
     * second of each other.
     */
    private var clickTime: Long = 0
    /**
     * Set by a goods item click and used only as the scroll target when the list is attached.
     */
    private  var selectedPosition: Int = 0
    /**
     * Set by a goods item click, clamped to the list size in setGoodsAdapter, and used by the buy
     * button to pick which item to order.
     */
    private  var currentPosition: Int = 0
    /**
     * Snapshot of the login rule from initData; update compares a fresh value against it to act
     * only on real changes.
     */
    private var isLogin = false
    var countDownTimer: CountDownTimer? = null
    /**
     * Cleared by a touch on the image pager and set back to true by the countdown tick, which
     * turns the touch into a five-step hold-off.
     */
    private var autoSwitchImages = true
    private var mPageListener: PhraseBulletGuideMiYuAct.OnPageListener? = null;
    /**
     * Number of qualifying seconds the countdown skips before advancing the pager again; it is
     * decremented past zero, so negative values simply mean no hold-off.
     */
    private var pauseAutoNum = 0
    /**
     * Cached server responses for the regular list (type 1) and the free-trial list (type 2); both
     * stay null until their request succeeds.
     */
    private var normalPhraseVipGoodsBean: PhraseVipGoodsBean? = null
    private var freePhraseVipGoodsBean: PhraseVipGoodsBean? = null
    /**
     * True from the moment a payment SDK call starts until update receives event 18 with data
     * false; exposed through isPaying().
     */
    private var isPaying = false
    private var isFreeError = false
    private var isNormalError = false
    /**
     * Records which list type getGoods last asked for, so the reload button repeats that request
     * and getOrder picks the matching tracking id.
     */
    private var isFreeGoods = false
    /**
     * Read only in getGoods; while false, each response's vip_info.is_shop_free_good is
     * overwritten with "1" before the toggle visibility is decided.
     */
    private var is_trial = false

    companion object {
        fun newInstance() = PhraseBulletGuideThreeBMiYuFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phrase_bullet_guide_three_b, container, false)
    }

    /**
     * Views are wired before data is loaded because initData and getGoods look up the same views
     * by id and set state on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // Registered here and removed in onDestroy, so broadcasts reach update only while the
        // fragment has a view.
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        // Both the top spacer and the close button get status-bar padding so the close button
        // stays below the system bar.
        getView()?.findViewById<View>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it)
        }
        getView()?.findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.white)
        getView()?.findViewById<ImageView>(R.id.iv_close)?.let {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it)
        }
        val tvAgreement = getView()?.findViewById<TextView>(R.id.tv_agreement)
        tvAgreement?.let {
            it.isSelected = UserManager.isAgreed()
        }
        getView()?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
        // The new-version layout takes taps on view_ok_bg instead of iv_ok; both ids lead to the
        // same buy branch in onClick.
        if (!UserManager.isNewVersion()) getView()?.findViewById<TextView>(R.id.iv_ok)?.setOnClickListener(this)
        else getView()?.findViewById<View>(R.id.view_ok_bg)?.setOnClickListener(this)
        getView()?.findViewById<TextView>(R.id.tv_toggle)?.setOnClickListener(this)
        getView()?.findViewById<Button>(R.id.layout_error_reload)?.setOnClickListener(this)
        getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.setOnClickListener(this)
        getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.setOnClickListener(this)


        imagePageAdapter = PhraseVipAdapter()
        getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.adapter = imagePageAdapter
        // With a limit equal to the page count, all four image pages stay alive, so auto-advance
        // never has to rebuild a page.
        getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.offscreenPageLimit = imageIds.size
        // Any touch on the pager marks the user as interacting, then passes the event through so
        // normal swiping still works.
        getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                autoSwitchImages = false
                if (v != null) {
                    v.performClick()
                    return v.onTouchEvent(event)
                }
                return false
            }

        })
        // Pulses the buy area endlessly: seven key values over 1000 ms give six steps of about 167
        // ms each, two shrinks (to 0.9 and 0.88) followed by a hold at full size before the cycle
        // repeats.
        getView()?.findViewById<FrameLayout>(R.id.view_ok)?.let {
            try {
                val animatorX = ObjectAnimator.ofFloat(it,
                    "scaleX",
                    1.0f,
                    0.9f,
                    1.0f,
                    0.88f,
                    1.0f,
                    1.0f,
                    1.0f).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    duration = 1000
                }
                val animatorY = ObjectAnimator.ofFloat(it,
                    "scaleY",
                    1.0f,
                    0.9f,
                    1.0f,
                    0.88f,
                    1.0f,
                    1.0f,
                    1.0f).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    duration = 1000
                }
                // X and Y animators run together under one set so the area scales evenly, and the
                // set is kept so onDestroy can cancel the infinite repeat.
                animatorSet = AnimatorSet().apply {
                    interpolator = LinearInterpolator()
                    playTogether(animatorX, animatorY)
                    start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        initIndicator()
    }

    /**
     * Builds a dot-style indicator with one empty title per image and binds it to the image pager,
     * so the indicator follows pages whether they change by swipe or by the timer.
     */
    private fun initIndicator() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setScrollPivotX(0.5f)
        commonNavigator.setMargin(DensityUtils.dp(10))
        commonNavigator.setLeftPadding(DensityUtils.dp(10))
        commonNavigator.setRightPadding(DensityUtils.dp(10))
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return imageIds.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.setPadding(DensityUtils.dp(3), 0, DensityUtils.dp(3), 0)
                // Titles are always given empty text; the title views only provide tab slots and
                // scaling for the line indicator.
                if (imageIds.size > index) {
                    simplePagerTitleView.setText("")
                }
                simplePagerTitleView.setMinScale(0.88f)
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator =
                    LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth = DensityUtils.dp(14)
                indicator.lineHeight = DensityUtils.dp(7)
                indicator.yOffset = DensityUtils.dp(1)
                indicator.roundRadius = ScreenUtils.dp(30.0f).toInt()
                val appContext = AppUtil.getContext()
                val selectColor = appContext.resources.getColor(R.color.guide_indicator_selected_color)
                // All four color slots get the same selected color, so the indicator looks the
                // same on every page.
                indicator.setColors(selectColor,
                    selectColor, selectColor, selectColor)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        })
        getView()?.findViewById<MagicIndicator>(R.id.magic_indicator_image)?.navigator =
            commonNavigator
        // Binding ties indicator position to pager scroll, which is why the timer only has to move
        // the pager.
        ViewPagerHelper.bind(getView()?.findViewById<MagicIndicator>(R.id.magic_indicator_image),
            getView()?.findViewById<ViewPager>(R.id.view_pager_image))
        getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun initData() {
        // In the new version a user counts as logged in only when logged in and not WeChat-bound;
        // update recomputes the same rule to detect changes.
        isLogin = if (UserManager.isNewVersion()) {
            LoginHelper.isLogin(context) && !LoginHelper.isWxBound(context)
        } else {
            LoginHelper.isLogin(context)
        }

        val spannerBuilder = SpannableStringBuilderUtil()
            .append("我已阅读并同意", object : ClickableSpan() {
                // Tapping the leading agreement text toggles tv_agreement's selected state, which
                // is the flag the buy button checks before paying.
                override fun onClick(widget: View) {
                    getView()?.findViewById<TextView>(R.id.tv_agreement)!!.isSelected = !getView()?.findViewById<TextView>(R.id.tv_agreement)!!.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#919297")
                    ds.isUnderlineText = false
                }
            })
            .append("《会员服务协议》", object : ClickableSpan() {
                // The second span opens the member protocol page in a web activity instead of
                // toggling agreement.
                override fun onClick(widget: View) {
                    WebBaseMiYuAct.startActivity(activity, resources.getString(R.string.member_protocol), ApiUrls.MEMBER_PROTOCOL)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(AppUtil.getContext(), R.color.color_common_btn)
                    ds.isUnderlineText = false
                }
            })
        spannerBuilder.setView(getView()?.findViewById<TextView>(R.id.tv_agreement)!!)
        // Alipay starts selected unless WeChat is preferred, and WeChat takes the opposite state,
        // so exactly one option is selected at start; updateSelectedUI may change this once goods
        // load.
        getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.let {
            it.isSelected = !AppConstants.isWechatPreferred()
        }
        getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.let {
            it.isSelected = getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected == false
        }
        var mImageWidth = ScreenUtils2.getScreenWidth(context)

        // Height keeps a 350:345 ratio to the screen width with integer division; for a 1080 px
        // screen, 1080 * 350 = 378000, and 378000 / 345 gives 1095 px.
        var mImageHeight = mImageWidth * 350 / 345

        // The pager is sized before pages are added so each full-width image page fills it.
        val viewPager = getView()?.findViewById<ViewPager>(R.id.view_pager_image)!!
        viewPager.layoutParams.height = mImageHeight
        val views: MutableList<ImageView> = ArrayList()
        imageIds.forEachIndexed { index, imageUrl ->
            val imageView = ImageView(context)
            val params =
                ViewGroup.LayoutParams(mImageWidth, mImageHeight)
            imageView.layoutParams = params

            imageView.setPadding(DensityUtils.dp(15), 0, DensityUtils.dp(15), 0)
            imageView.adjustViewBounds = true
            // Each page is loaded from a drawable id, with 15 dp side padding leaving a gap
            // between neighboring images.
            ImageLoader.loadImage(context, imageView, imageUrl)
            views.add(imageView)
        }
        imagePageAdapter?.setData(views)
        // Remaining time of the current countdown cycle, counted from the first app start
        var time = AppConstants.guideDurationMs() - (System.currentTimeMillis() - CacheHelper.getProcessLong(
            AppUtil.getAppContext(),
            "Business_app_first_open",
            0L)) % AppConstants.guideDurationMs()

        getView()?.findViewById<CountdownView>(R.id.countdownView)?.setUnitStyle(
            R.drawable.bg_guide_countdown,
            ContextCompat.getColor(context!!, R.color.color_guide_countdown),
            ContextCompat.getColor(context!!, R.color.color_guide_countdown_mh)
        )
        // The timer starts from the remaining time of the current cycle; for example, with a
        // 3,600,000 ms cycle and 5,000,000 ms since first open, 5,000,000 % 3,600,000 = 1,400,000,
        // so the clock starts at 2,200,000 ms. getGoods follows and fills the goods list
        // asynchronously.
        startCountDownTime(time)
        getGoods()
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            // Closing records the closed flag, sends a tracking event, finishes the host and then
            // broadcasts event 43 to other observers.
            R.id.iv_close -> {
                AppConfig.FeatureFlags.markGuideClosed()
                EventTracker.getInstance().track(
                    "80000203",
                    "entry",
                    "",
                    "2",
                    "",
                    "close"
                )
                (activity as? BaseActivity)?.finishSelf()
                EventBroadcaster.getInstance().postEvent(43)
            }
            R.id.iv_ok, R.id.view_ok_bg -> {
                // Paying is refused until the agreement text is in its selected state.
                if (getView()?.findViewById<TextView>(R.id.tv_agreement)?.isSelected != true) {
                    ToastUtils.showToast("请先阅读并同意《会员服务协议》再支付");
                    return
                }
                // The toggle's selected state chooses between the free and regular lists; a null
                // bean means that request has not succeeded yet.
                var goods: PhraseVipGoodsBean? = if (getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected == true) freePhraseVipGoodsBean else normalPhraseVipGoodsBean
                if (goods == null) {
                    ToastUtils.showToast("正在获取数据中...");
                    return
                }
                // The item is taken by currentPosition, not by the adapter's own selection; an
                // out-of-range index gives null, and getOrder then returns without doing anything.
                var data = if (goods != null) goods!!.svip_goods_list?.getOrNull(
                    currentPosition
                ) else null
                val activity = activity
                if (activity != null) {
                    // In the new version an order is placed only when an Alipay account is bound;
                    // in the old version only when WeChat is bound. In every other case the click
                    // ends with no action.
                    if (UserManager.isNewVersion()) {
                        // On a successful payment the result callback finishes the host activity,
                        // which runs only after the success dialog is dismissed.
                        if (LoginHelper.isAlipayBound(activity)) {
                            getOrder(
                                data,
                                object : PayResult {
                                    override fun onPayResult(orderId: String, isPaySucc: Boolean, payType: String) {
                                        if (isPaySucc) {
                                            (getActivity() as? BaseActivity)?.finishSelf()
                                        }
                                    }
                                },
                                FromConstants.getGMY(AppConfig.FeatureFlags.getPurchasePageNum())
                            )
                            return
                        }
                    } else {
                        if (LoginHelper.isWxBound(getContext())) {
                            getOrder(
                                data,
                                object : PayResult {
                                    override fun onPayResult(orderId: String, isPaySucc: Boolean, payType: String) {
                                        if (isPaySucc) {
                                            (getActivity() as? BaseActivity)?.finishSelf()
                                        }
                                    }
                                },
                                FromConstants.getGMY(AppConfig.FeatureFlags.getPurchasePageNum())
                            )
                        }
                    }
                }
            }
            // Tapping an already selected Alipay option only clears WeChat; otherwise Alipay is
            // selected and the UI refreshed with isClick true so the automatic payment choice does
            // not override the tap.
            R.id.view_alipay -> {
                if (getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected == true) {
                    getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected = false
                    return
                }
                getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected = true
                getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected = false
                updateSelectedUI(true)
            }
            R.id.view_wxpay -> {
                // Tapping an already selected WeChat option only clears Alipay and skips the
                // availability check below.
                if (getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected == true) {
                    getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected = false
                    return
                }
                var goods: PhraseVipGoodsBean? = if (getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected == true) freePhraseVipGoodsBean else normalPhraseVipGoodsBean
                // The item is read by the adapter's selectedPosition, defaulting to 0 when no
                // adapter exists yet.
                var bean = if (goods != null) goods!!.svip_goods_list?.getOrNull(rvPhraseVipAdapter?.selectedPosition ?: 0) else null
                // When the selected item cannot be paid with WeChat, the code looks for another
                // item that can instead of switching right away.
                if (!AppConstants.isAvailable(bean)) {
                    // Fall back to the highest-priced goods that supports WeChat pay
                    var data = if (goods != null) goods!!.svip_goods_list?.filter {
                        AppConstants.isAvailable(it)
                    }?.maxBy {
                        // Prices that do not parse count as 0.0; for prices "68", "128" and "abc"
                        // among the WeChat-capable items, the "128" item is picked.
                        it.price.toDoubleOrNull() ?: 0.0
                    } else null
                    // A missing item, missing custom data, or an svip_type that is absent or not a
                    // number gives 1, and type 1 ends the switch with a toast.
                    val vip = data?.custom?.svip_type?.toIntOrNull() ?: 1
                    if (vip == 1) {
                        ToastUtils.showToast("该商品不支持微信支付");
                        return
                    }
                    if (goods != null) {
                        goods!!.svip_goods_list?.let {
                            // The adapter selection moves to the chosen item; if it is not found
                            // (indexOf gives -1) the first item is selected.
                            val index = it.indexOf(data)
                            rvPhraseVipAdapter?.selectedPosition = if (index < 0) 0 else index
                        }
                    }
                    getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected = false
                    getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected = true
                    updateSelectedUI(true)
                    return
                }
                getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected = false
                getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected = true
                updateSelectedUI(true)
            }
            // Reload shows the loading layer and repeats the request type that was last asked for,
            // free or regular.
            SelectorR.id.layout_error_reload -> {
                getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                    ViewUtils.setVisible(it, true)
                }
                getGoods(isFreeGoods)
            }

            R.id.tv_toggle -> {
                // Switching the toggle reuses the current adapter with the other list's texts and
                // shows the error layer from that list's flag.
                if (getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected == false) {
                    setGoodsAdapter(true)
                    getView()?.findViewById<FrameLayout>(R.id.fl_error)?.let {
                        ViewUtils.setVisible(it, isFreeError)
                    }
                } else {
                    setGoodsAdapter(false)
                    getView()?.findViewById<FrameLayout>(R.id.fl_error)?.let {
                        ViewUtils.setVisible(it, isNormalError)
                    }
                }
            }
        }

    }

    /**
     * Besides storing the listener this requests goods again, so a host that sets it after the
     * view exists causes a second regular-goods request.
     */
    fun setPageListener(pageListener: PhraseBulletGuideMiYuAct.OnPageListener?) {
        this.mPageListener = pageListener
        getGoods()
    }

    /**
     * Requests the goods list: type "1" with the member goods ids for the regular list, or type
     * "2" with the free ids; without stored ids the goods_ids key is left out.
     */
    private fun getGoods(isFree: Boolean = false) {
        isFreeGoods = isFree
        val map: MutableMap<String, String> = mutableMapOf()
        if (isFree) {
            map["type"] = "2"
            UserManager.getMemberGoods()?.goods_ids_free?.let {
                map["goods_ids"] = it
            }

        } else {
            map["type"] = "1"
            UserManager.getMemberGoods()?.goods_ids?.let {
                map["goods_ids"] = it
            }
        }
        // A successful regular response may chain a free request, so the free list always loads
        // after the regular one.
        HttpManager.request(ApiUrls.VIP_INFO,
            map,
            object : HttpCallback<PhraseVipGoodsBean>() {
                override fun onSuccess(bean: PhraseVipGoodsBean?) {
                    // Responses that arrive after the context is gone are dropped before any view
                    // is touched.
                    if (AppUtil.isContextDestroyed(context)) return
                    // A null bean hides nothing and changes nothing, so the loading layer stays
                    // up.
                    if (bean != null) {
                        getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                            ViewUtils.setVisible(it, false)
                        }
                        getView()?.findViewById<FrameLayout>(R.id.fl_error)?.let {
                            ViewUtils.setVisible(it, false)
                        }
                        if (bean.vip_info != null) {
                            // The toggle is shown only when is_shop_free_good is not "1", so
                            // overwriting it here hides the toggle.
                            if (!is_trial){
                                bean.vip_info!!.is_shop_free_good = "1"
                            }
                            getView()?.findViewById<TextView>(R.id.tv_toggle)?.let {
                                ViewUtils.setVisible(it, bean.vip_info!!.is_shop_free_good != "1")
                            }
                        }
                        // When the free list arrives, the toggle's current state decides which
                        // texts and list are applied, although the new adapter holds the free
                        // items.
                        if (isFree) {
                            freePhraseVipGoodsBean = bean
                            // A new adapter replaces the previous one, so any item selection in
                            // the old adapter is lost.
                            rvPhraseVipAdapter = PhraseVipGoodsAdapter().apply {
                                appendGoods(bean.svip_goods_list)
                            }
                            if (getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected == true) {
                                setGoodsAdapter(true)
                            } else {
                                setGoodsAdapter(false)
                            }

                        } else {
                            normalPhraseVipGoodsBean = bean
                            rvPhraseVipAdapter = PhraseVipGoodsAdapter().apply {
                                appendGoods(bean.svip_goods_list)
                            }
                            // If the shop offers a free trial, the toggle is selected and the free
                            // list requested; the screen is updated only when that second response
                            // arrives.
                            if (bean.vip_info?.is_shop_free_good != "1") {
                                getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected = true
                                getGoods(true)
                            } else {
                                getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected = false
                                setGoodsAdapter(false)
                            }

                        }

                    }
                }

                // Any failure hides loading and shows the error layer, whose reload button retries
                // the last request type.
                override fun onFailure(code: String?, msg: String?) {
                    if (AppUtil.isContextDestroyed(context)) return
                    getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                        ViewUtils.setVisible(it, false)
                    }
                    getView()?.findViewById<FrameLayout>(R.id.fl_error)?.let {
                        ViewUtils.setVisible(it, true)
                    }
                }
            }
        )
    }

    /**
     * Attaches rvPhraseVipAdapter to the goods list and sets the buy and toggle texts and the
     * toggle state for the free or regular mode; it expects the adapter to be set, so it runs only
     * after a goods response.
     */
    fun setGoodsAdapter(isFree: Boolean) {

        getView()?.findViewById<RecyclerView>(R.id.rv_goods)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (isFree) {
            getView()?.findViewById<TextView>(R.id.iv_ok)?.text = "开始免费试用3天"
            getView()?.findViewById<TextView>(R.id.tv_toggle)?.text = "已开启免费试用"
            getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected = true
            setMagicIndicator(freePhraseVipGoodsBean?.svip_goods_list)
            getView()?.findViewById<RecyclerView>(R.id.rv_goods)?.adapter = rvPhraseVipAdapter
            // currentPosition is clamped to the last item; with 5 items and currentPosition 7, it
            // becomes 4. The scroll uses selectedPosition, which is not clamped.
            if (rvPhraseVipAdapter?.itemCount!! > 0) {
                currentPosition =
                    currentPosition.coerceAtMost(
                        rvPhraseVipAdapter?.itemCount!! - 1)
                getView()?.findViewById<RecyclerView>(R.id.rv_goods)?.scrollToPosition(selectedPosition)
            }
        } else {
            getView()?.findViewById<TextView>(R.id.iv_ok)?.text = "立即开通"
            getView()?.findViewById<TextView>(R.id.tv_toggle)?.text = "免费试用已关闭"
            getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected = false
            setMagicIndicator(normalPhraseVipGoodsBean?.svip_goods_list)
            getView()?.findViewById<RecyclerView>(R.id.rv_goods)?.adapter = rvPhraseVipAdapter
            if (rvPhraseVipAdapter?.itemCount!! > 0) {
                currentPosition =
                    currentPosition.coerceAtMost(
                        rvPhraseVipAdapter?.itemCount!! - 1)
                getView()?.findViewById<RecyclerView>(R.id.rv_goods)?.scrollToPosition(selectedPosition)
            }
        }
        updateSelectedUI()
    }

    /**
     * Only wires the item click listener, and only when a context is attached and the list is not
     * empty; a click stores the index in both position fields and refreshes the payment UI.
     */
    fun setMagicIndicator(data: List<PhraseVipGoodsBean.SvipGoodsListBean>?) {
        context?.let {
            if (!data.isNullOrEmpty()) {
                rvPhraseVipAdapter?.setOnItemClickListener(object :
                    PhraseVipGoodsAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        selectedPosition = position
                        currentPosition = position
                        updateSelectedUI()
                    }
                })
            }
        }
    }



    /**
     * Matches the payment area to the adapter's selected item: WeChat visibility, its icon and
     * text color, the default payment when isClick is false, the coupon row and the tips text.
     */
    fun updateSelectedUI(isClick: Boolean = false) {
        var goods = if (getView()?.findViewById<TextView>(R.id.tv_toggle)?.isSelected == true) freePhraseVipGoodsBean else normalPhraseVipGoodsBean

        // Without goods or with an out-of-range index the bean is null, which hides the coupon row
        // and marks WeChat unavailable.
        val bean = if (goods != null) goods!!.svip_goods_list?.getOrNull(
            rvPhraseVipAdapter?.selectedPosition ?: 0
        ) else null
        // Trial items hide the WeChat option with INVISIBLE, keeping its space so the layout does
        // not shift.
        if (bean?.custom?.is_trial == "1") {
            getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.visibility = View.INVISIBLE
        } else {
            getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.visibility = View.VISIBLE
        }

        // isAvailable decides whether the WeChat option is drawn active or greyed out; the option
        // stays clickable, and the click handler checks availability again.
        var isAvailable = AppConstants.isAvailable(bean)
        val resId =
            if (isAvailable) R.drawable.ic_super_vip_pay_wxpay_selected else R.drawable.ic_super_vip_pay_wxpay_normal
        getView()?.findViewById<TextView>(R.id.tv_wxpay)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            resId,
            0,
            R.drawable.phrase_bullet_member_privacy_selector,
            0
        )
        getView()?.findViewById<TextView>(R.id.tv_wxpay)?.setTextColor(AppUtil.getResources().getColor(
            if (isAvailable) R.color.color_333333 else R.color.color_CCCCCC))
        // Automatic choice runs only when not called from a payment tap: an unavailable WeChat
        // forces Alipay, and an available one is chosen only when WeChat is preferred; otherwise
        // the current choice stays.
        if (!isClick) {
            if (!isAvailable) {
                getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected = true
                getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected = false
            } else if (AppConstants.isWechatPreferred()) {
                getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected = false
                getView()?.findViewById<FrameLayout>(R.id.view_wxpay)?.isSelected = true
            }
        }

        // The coupon row is hidden for a missing, blank or "null" coupon price
        val couponPrice = bean?.custom?.coupon_price
        // For example, a price of "  NULL " is trimmed to "NULL", matches "null" ignoring case,
        // and hides the row.
        val hideCoupon = couponPrice == null || couponPrice.trim().isEmpty() ||
                "null".equals(couponPrice.trim(), ignoreCase = true)
        // The price and description texts are filled only on the visible path.
        getView()?.findViewById<Group>(R.id.group_countdown)!!.visibility =
            if (hideCoupon) {
                View.GONE
            } else {
                getView()?.findViewById<TextView>(R.id.tv_item_preferential_price)?.text =
                    bean?.custom?.coupon_price
                getView()?.findViewById<TextView>(R.id.tv_coupon)?.text =
                    bean?.custom?.coupon_description
                View.VISIBLE
            }
        getView()?.findViewById<TextView>(R.id.tv_tips)?.text = (bean?.custom?.desc)

    }

    /**
     * Runs a 10 ms tick timer that draws the hours, minutes, seconds and milliseconds and also
     * drives the image pager; when it finishes it restarts itself with a full cycle.
     */
    private fun startCountDownTime(time: Long = 0L) {
        try {
            var currentSecond = 0
            // currentSecond lives outside the timer object so the 100 ticks within one second
            // advance the pager at most once.
            countDownTimer = object : CountDownTimer(time, 10L) {
                override fun onTick(l: Long) {
                    // For l = 3,725,123 ms: hour 1, minute 62 % 60 = 2, second 3725 % 60 = 5,
                    // millis 123, drawn as "01", "02", "05", "123"; millis are not zero-padded, so
                    // 5 ms is drawn as "5".
                    val hour = l / 3600000
                    val minute = l / 60000 % 60
                    val second = l / 1000 % 60
                    val mm = l % 1000
                    getView()?.findViewById<CountdownView>(R.id.countdownView)?.setAllTexts(
                        if (hour < 10) {
                            "0$hour"
                        } else {
                            "$hour"
                        },
                        if (minute < 10) {
                            "0$minute"
                        } else {
                            "$minute"
                        },
                        if (second < 10) {
                            "0$second"
                        } else {
                            "$second"
                        },
                        mm.toString()
                    )
                    // The clock text keeps updating, but auto-advance stops while the fragment is
                    // not resumed or its activity's class name differs from the one the manager
                    // reports as running. Setting pauseAutoNum to 0 clears any hold-off, so
                    // switching goes on at the next qualifying second after coming back.
                    if (!isResumed || RunningActivityManager.getInstance()
                            .currentRunningActivity.componentName.className != getActivity()?.componentName?.className
                    ) {
                        pauseAutoNum = 0
                        return
                    }
                    // A touch seen by the pager listener becomes five skipped advances, and the
                    // flag is reset so the next touch can be detected.
                    if (!autoSwitchImages) {
                        pauseAutoNum = 5
                        autoSwitchImages = true
                    }
                    // Advance the image pager every third second once the pause count has run out
                    if (second % 3 == 0L) {
                        if (currentSecond != second.toInt()) {
                            currentSecond = second.toInt()
                            // pauseAutoNum is spent once per qualifying second, so a touch holds
                            // the pager for the next five of them.
                            if (pauseAutoNum-- > 0) return
                            getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.let {
                                // The next page wraps with the modulo; with 4 pages, page 3 moves
                                // to page 0. If no adapter is found, the image count is used as
                                // the modulus.
                                it.setCurrentItem(
                                    ((getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.currentItem ?: 0) + 1) % ((getView()?.findViewById<ViewPager>(R.id.view_pager_image)?.adapter?.count)
                                        ?: imageIds.size))
                            }
                        }
                    }

                }

                // A new timer replaces the field with a full cycle, so the clock never stops until
                // onDestroy cancels it.
                override fun onFinish() {
                    startCountDownTime(AppConstants.guideDurationMs())
                }
            }
            countDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Created on the first order and reused; its isRequest flag keeps the click tracking event
     * from being sent again while a request is running.
     */
    private var payOrderModel: PayOrderModel? = null

    /**
     * Creates an order for one goods item with the selected payment method, then runs the payment
     * SDK and reports success through a dialog; on failure it offers a retry that calls itself
     * again with a new entrance id.
     */
    fun getOrder(goodsBean: PhraseVipGoodsBean.SvipGoodsListBean?,
                 payResult: PayResult?,
                 entranceId: String) {
        // No goods item or no live activity means no order and no callback.
        if (goodsBean == null || getActivity() == null || AppUtil.isActivityDestroyed(getActivity() as Activity)) return
        val isAlipay = getView()?.findViewById<FrameLayout>(R.id.view_alipay)?.isSelected == true

        // WeChat payment needs the WeChat app installed; Alipay is not checked here.
        if (!isAlipay && !AppConstants.isWechatInstalled()) {
            ToastUtils.showToast("您未安装微信，请安装后再支付")
            return
        }
        val time = System.currentTimeMillis()
        // Taps within 1000 ms of the last accepted one are dropped; abs also drops taps when the
        // clock moved back by less than a second. onSuccess resets clickTime, so the window
        // restarts when the order response arrives.
        if (abs(time - clickTime) < 1000) return
        clickTime = time
        // The tracking id depends on whether the free list was last requested, and the third value
        // records Alipay as "1" or WeChat as "2".
        if (payOrderModel == null || !payOrderModel!!.isRequest) EventTracker.getInstance().track(
            if (isFreeGoods) "80000201" else "80000202",
            "entry",
            if (isAlipay) "1" else "2",
            "2",
            goodsBean.commodityId.toString(),
            "click"
        )

        val params: MutableMap<String, String?> = HashMap()
        params["commodityId"] = goodsBean.commodityId
        params["payment"] = if (isAlipay) "ALIPAY" else "WXPAY"
        params["show_id"] = goodsBean.showId.toString()
        params["entranceId"] = entranceId
        // is_trial is sent only for Alipay and comes from the item's custom data, "0" by default;
        // WeChat orders never carry it, so their trial argument to pay is always false.
        var is_trial = "0"
        if (isAlipay) {
            if (goodsBean.custom != null && !TextUtils.isEmpty(goodsBean.custom.is_trial)) {
                is_trial = goodsBean.custom.is_trial
            }
            params["is_trial"] = is_trial
        }
        val hostActivity = getActivity()
        // The same model serves both branches; Alipay and WeChat differ in the response type and
        // in how the pay content is read.
        if (payOrderModel == null) payOrderModel = PayOrderModel()
        if (isAlipay) {
            payOrderModel?.getAlipay(
                ApiUrls.PAY_ORDER,
                params,
                object : HttpCallback<PayOrderBean>() {
                    override fun onSuccess(bean: PayOrderBean?) {
                        // Stamping clickTime here blocks an immediate second tap right after the
                        // order comes back.
                        clickTime = System.currentTimeMillis()
                        if (hostActivity == null || AppUtil.isActivityDestroyed(hostActivity)) return
                        if (bean != null) {
                            EventTracker.getInstance().track(
                                if (isFreeGoods) "80000201" else "80000202",
                                "entry",
                                if (isAlipay) "1" else "2",
                                "3",
                                goodsBean.commodityId.toString(),
                                "click"
                            )
                            try {
                                val content: String
                                // Alipay trial orders wrap the real pay string in JSON, so its
                                // content field is extracted, with an empty string if parsing
                                // gives null; other orders use payContent as it is.
                                if (isAlipay && "1" == is_trial && isAlipay) {
                                    val json = JsonUtils.fromJson<PayOrderContentBean>(bean.payContent,
                                        PayOrderContentBean::class.java)
                                    content = json?.content ?: ""
                                } else {
                                    content = bean.payContent
                                }
                                val payModel = PayModel.generalPayModel(if (!isAlipay) "1" else "2")
                                // The flag is set before the SDK call so the host sees isPaying as
                                // true while the payment screen is up.
                                isPaying = true
                                payModel
                                    .pay(
                                        hostActivity as Activity,
                                        goodsBean.custom?.dingyue ?: "",
                                        "1" == params["is_trial"],
                                        content,
                                        bean.orderId,
                                        FromConstants.getGMY(AppConfig.FeatureFlags.getPurchasePageNum()),
                                        object : PayResult {
                                            override fun onPayResult(orderId: String,
                                                                  isPaySucc: Boolean,
                                                                  payType: String) {
                                                // On success the account info is refreshed under the
                                                // loading layer; the success dialog appears when it
                                                // returns, even if info is null, and the caller's
                                                // payResult runs only when that dialog is dismissed.
                                                if (isPaySucc) {

                                                    getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                                                        ViewUtils.setVisible(it, true)
                                                    }
                                                    LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo?> {
                                                        override fun onResult(info: ZYAccountInfo?) {
                                                            if (AppUtil.isContextDestroyed(context)) return
                                                            getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                                                                ViewUtils.setVisible(it, false)
                                                            }
                                                            val type =
                                                                if ("8" == goodsBean.custom?.svip_type) "终生会员" else "超级会员"
                                                            // The dialog label depends only on whether svip_type
                                                            // equals "8".
                                                            PaySuccessDialog.Builder(hostActivity as Context)
                                                                .create(type).setOnDismissListener(DialogInterface.OnDismissListener {
                                                                    payResult?.onPayResult(orderId,
                                                                        isPaySucc,
                                                                        payType)
                                                                }).show()
                                                            if (info == null) ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                        }
                                                    })
                                                } else {
                                                    // On failure the install checker receives a listener
                                                    // whose retry places a fresh order for the same item
                                                    // and payResult; closing does nothing.
                                                    AppInstallChecker.check(hostActivity as Activity,
                                                        object :
                                                            PayFailDialog.Builder.OnPayAgainListener {
                                                            override fun onAgain(entranceId: String) {
                                                                getOrder(
                                                                    goodsBean,
                                                                    payResult,
                                                                    entranceId)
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
                    }

                    // Order creation errors show the server message only while the context is
                    // alive.
                    override fun onFailure(errCode: String?, msg: String?) {
                        if (AppUtil.isContextDestroyed(context)) return
                        ToastUtils.showToast(msg)
                    }
                }
            )
        } else {
            // WeChat orders carry a structured payContent that is turned into a string before it
            // goes to the SDK.
            payOrderModel?.getWxPay(
                ApiUrls.PAY_ORDER,
                params,
                object : HttpCallback<PayOrderWechatBean>() {
                    override fun onSuccess(bean: PayOrderWechatBean?) {
                        clickTime = System.currentTimeMillis()
                        if (hostActivity == null || AppUtil.isActivityDestroyed(hostActivity)) return
                        if (bean != null) {
                            EventTracker.getInstance().track(
                                if (isFreeGoods) "80000201" else "80000202",
                                "entry",
                                if (isAlipay) "1" else "2",
                                "3",
                                goodsBean.commodityId.toString(),
                                "click"
                            )
                            try {
                                // Here the content is always serialized from the response object,
                                // with no trial unwrapping as in the Alipay branch.
                                val content = JsonUtils.toStringValue(bean.payContent)
                                val payModel = PayModel.generalPayModel(if (!isAlipay) "1" else "2")
                                isPaying = true
                                payModel
                                    .pay(
                                        hostActivity as Activity,
                                        goodsBean.custom?.dingyue ?: "",
                                        "1" == params["is_trial"],
                                        content,
                                        bean.orderId,
                                        FromConstants.getGMY(AppConfig.FeatureFlags.getPurchasePageNum()),
                                        object : PayResult {
                                            override fun onPayResult(orderId: String,
                                                                  isPaySucc: Boolean,
                                                                  payType: String) {
                                                // Same success flow as Alipay: refresh account info,
                                                // show the dialog, and report to payResult when the
                                                // dialog is dismissed.
                                                if (isPaySucc) {
                                                    getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                                                        ViewUtils.setVisible(it, true)
                                                    }

                                                    LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo?> {
                                                        override fun onResult(info: ZYAccountInfo?) {
                                                            if (AppUtil.isContextDestroyed(context)) return
                                                            getView()?.findViewById<FrameLayout>(R.id.fl_loading)?.let {
                                                                ViewUtils.setVisible(it, false)
                                                            }
                                                            val type =
                                                                if ("8" == goodsBean.custom?.svip_type) "终生会员" else "超级会员"
                                                            PaySuccessDialog.Builder(hostActivity as Context)
                                                                .create(type).setOnDismissListener(DialogInterface.OnDismissListener {
                                                                    payResult?.onPayResult(orderId,
                                                                        isPaySucc,
                                                                        payType)
                                                                }).show()
                                                            if (info == null) ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                        }
                                                    })

                                                } else {
                                                    // The retry repeats the whole order with the
                                                    // entrance id given by the failure dialog.
                                                    AppInstallChecker.check(hostActivity as Activity,
                                                        object :
                                                            PayFailDialog.Builder.OnPayAgainListener {
                                                            override fun onAgain(entranceId: String) {
                                                                getOrder(goodsBean, payResult, entranceId)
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
                    }

                    override fun onFailure(errCode: String?, msg: String?) {
                        if (AppUtil.isContextDestroyed(context)) return
                        ToastUtils.showToast(msg)
                    }
                }
            )
        }
    }


    /**
     * Handles broadcasts: only EventMessage types 18 and 19 change anything here.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg !is EventMessage) return

        if (arg.type == 18 || arg.type == 19) {
            if (arg.type == 18) {
                // Event 18 with data false clears the paying flag, and only while a payment is in
                // progress; any other data leaves it as it is.
                if (arg.data as? Boolean == false && isPaying) {
                    isPaying = false
                }
            } else if (arg.type == 19) {
                // Event 19 recomputes login with the same rule as initData so the values are
                // comparable.
                val isLoginNew = if (UserManager.isNewVersion()) {
                    LoginHelper.isLogin(context) && !LoginHelper.isWxBound(context)
                } else {
                    LoginHelper.isLogin(context)
                }
                // Nothing happens unless the computed state differs from the stored one, so
                // repeated events with the same state are ignored.
                if (isLoginNew != isLogin) {
                    isLogin = isLoginNew
                    // This check uses the plain login call, so a WeChat-bound user still logged in
                    // reloads goods instead of closing.
                    if (!LoginHelper.isLogin()) {
                        (activity as? BaseActivity)?.finishSelf()
                        EventBroadcaster.getInstance().postEvent(43)
                    } else {
                        getGoods()
                    }
                }
            }
        }
    }

    /**
     * Cancelling the timer matters because onFinish restarts it forever and each tick reads the
     * view; the animation repeats forever too.
     */
    override fun onDestroy() {
        try {
            countDownTimer?.cancel()
            animatorSet?.cancel()
            videoAnimView?.stop()
            EventBroadcaster.getInstance().postEvent(52)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
        // The observer is removed after super.onDestroy, so events up to that point can still
        // reach update.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * Lets the host ask whether a payment SDK call is still in progress.
     */
    override fun isPaying(): Boolean {
        return isPaying
    }

    override fun getFragment(): Fragment {
        return this
    }
}
