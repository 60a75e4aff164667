/*
 * Runs a membership purchase guide screen. It shows a comment list whose title bar fades in on
 * scroll, a horizontal goods list with a normal variant and a free-trial variant, a choice between
 * Alipay and WeChat, and a countdown that repeats every day. onViewCreated wires the views, then
 * setupPayment starts the countdown and requests the normal goods; that response may chain a
 * second request for the trial goods, and both responses end in updateSelectedUI and
 * updatePayOptions. The pay button checks the agreement, takes the goods at currentPosition from
 * whichever bean the toggle selects, and passes it to startPayment, which creates an order through
 * PayOrderModel and runs the pay flow. The fragment observes EventBroadcaster from onViewCreated
 * until onDestroy, reacting to login changes and pay-state events, and reports isPaying through
 * BasePhraseBullet.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.AppInstallChecker
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.bean.ZYAccountInfo
import com.ralberen.biz.nurvideoijkplayer.nurvideoplayer.VideoAnimView
import com.ralberen.biz.utils.SpannableStringBuilderUtil
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.PhraseGuideGoodsCommentAdapter
import com.ralberen.keyboard.adapter.PhraseVipGoodsAdapter
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderContentBean
import com.ralberen.keyboard.bean.PayOrderWechatBean
import com.ralberen.keyboard.bean.PhraseComment
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.dialog.PayFailDialog
import com.ralberen.keyboard.dialog.PaySuccessDialog
import com.ralberen.keyboard.fragment.BaseMiYuFragment
import com.ralberen.keyboard.keyboard.bulletphrase.BasePhraseBullet
import com.ralberen.keyboard.webview.PayModel
import com.ralberen.keyboard.webview.PayOrderModel
import com.ralberen.keyboard.webview.PayResult
import com.ralberen.keyboard.webview.pay.alipay.AlipayTipDialog
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.constant.FromConstants
import com.cyralin.llibrary.utils.ActivityUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import kotlinx.android.synthetic.main.fragment_phrase_bullet_guide_three_b_v2.*
import java.util.Observable
import java.util.Observer

class PhraseBulletGuideThreeBV2MiYuFragment : BaseMiYuFragment(), View.OnClickListener, BasePhraseBullet, Observer {

    /**
     * Built on first access. commentAdapter reads it during construction, so the list exists
     * before any view is created.
     */
    private val mComments: MutableList<PhraseComment> by lazy {
        PhraseCommentsInitializer()
    }
    /**
     * Holds the same mComments list. Its headHeight drives the title fade in the scroll listener
     * set up in setupViews.
     */
    private var commentAdapter = PhraseGuideGoodsCommentAdapter(mComments)
    /**
     * Every goods response replaces this with a new adapter. The click listener added in
     * setGoodsList therefore has to be attached again after each response, which updateSelectedUI
     * does.
     */
    private var goodsAdapter: PhraseVipGoodsAdapter? = null
    /**
     * The index the pay button uses to pick the goods. Item clicks set it, and updateSelectedUI
     * clamps it to the list size. updatePayOptions and the WeChat click handler read
     * goodsAdapter.selectedPosition instead.
     */
    private var currentPosition = 0
    /**
     * Response to the trial request (type "2"). When tv_toggle is selected, both the UI and
     * payment read from this bean.
     */
    private var freeGoodsBean: PhraseVipGoodsBean? = null
    /**
     * Response to the normal request (type "1"). It is used whenever tv_toggle is not selected.
     */
    private var normalGoodsBean: PhraseVipGoodsBean? = null
    /**
     * The toggle handler reads these two flags to decide whether the error overlay shows for the
     * variant just chosen.
     */
    private var isFreeError = false
    private var isNormalError = false
    /**
     * The type of the last goods request. It is reused when the error overlay's reload is clicked
     * and when startPayment picks its tracking id.
     */
    private var isFree = false
    /**
     * While this is false, each goods response has its is_shop_free_good flag overwritten with
     * "1".
     */
    private var isFreeGoods = false
    private var payOrderModel: PayOrderModel? = null
    private var countDownTimer: CountDownTimer?= null
    /**
     * Timestamp for the one-second debounce in startPayment. It is set on each accepted call and
     * again when an order response arrives.
     */
    private var clickTime: Long = 0
    /**
     * Login state captured in setupPayment. Event 19 compares against it so that only a real
     * change causes a reload or a close.
     */
    private var isLogin = false
    private var animatorSet: AnimatorSet? = null
    private var videoAnimView: VideoAnimView? = null
    /**
     * Set just before the pay flow starts and cleared by event 18 carrying false. The value is
     * exposed through isPaying().
     */
    private var isPaying = false
    /**
     * The position the goods list scrolls to after it is rebuilt. An item click sets it together
     * with currentPosition.
     */
    private var selectedPosition = 0
    /**
     * Set when the agreement dialog confirms. It makes the following pay click report "3" instead
     * of "2".
     */
    private var isAuto = false
    /**
     * The agreement dialog sets this to false so its automatic re-click is not tracked twice. The
     * pay branch sets it back to true afterwards.
     */
    private var isUploadLog = true

    companion object {
        /**
         * No arguments are stored in a bundle. All data is loaded from the network after the view
         * exists.
         */
        fun newInstance(): PhraseBulletGuideThreeBV2MiYuFragment {
            return PhraseBulletGuideThreeBV2MiYuFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false so the view is not attached here; the fragment manager adds the returned
        // view to the container.
        return inflater.inflate(R.layout.fragment_phrase_bullet_guide_three_b_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViews runs first so the click listeners and the comment list are in place before
        // setupPayment starts the countdown and the goods request.
        setupViews()
        setupPayment()

        // Registered here and removed in onDestroy. While registered, update() receives every
        // broadcast event.
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun setupViews() {
        // The agreement checkbox starts in the state stored in UserManager. The pay button refuses
        // to proceed until it is selected.
        tv_agreement?.isSelected = UserManager.isAgreed()
        iv_close.setOnClickListener(this)

        // Only one of the two pay buttons gets a listener, chosen by the version flag. Both ids
        // lead to the same branch in onClick.
        if (UserManager.isNewVersion()) {
            view_ok_bg?.setOnClickListener(this)
        }else {
            iv_ok?.setOnClickListener(this)
        }
        tv_toggle?.setOnClickListener(this)
        layout_error_reload?.setOnClickListener(this)
        view_alipay?.setOnClickListener(this)
        view_wxpay?.setOnClickListener(this)

        val view = view_ok
        if (view != null) {
            try {
                // Seven keyframes give six equal steps of about 167 ms in each 1000 ms cycle. The
                // view shrinks to 0.9, recovers, shrinks to 0.88 and recovers within the first
                // four steps (about 667 ms), then holds at 1 for the last 333 ms, so it pulses
                // twice and rests.
                val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f)
                // -1 is ValueAnimator.INFINITE, so the pulse repeats until onDestroy cancels
                // animatorSet.
                scaleX.repeatCount = -1
                scaleX.duration = 1000

                val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f)
                scaleY.repeatCount = -1
                scaleY.duration = 1000

                animatorSet = AnimatorSet().apply {
                    interpolator = LinearInterpolator()
                    playTogether(scaleX, scaleY)
                    start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        rv_comment.layoutManager = LinearLayoutManager(context)
        rv_comment.adapter = commentAdapter
        rv_comment.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            // Running sum of vertical scroll deltas. It stands in for the list's scroll offset.
            private var scrollDistance: Int = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The fade is skipped until the adapter reports a header height, so the title
                // keeps its current alpha before then.
                if (commentAdapter.headHeight > 0) {
                    scrollDistance += dy
                    // When the list cannot scroll further up it is at the top, so the sum is
                    // reset. This clears any drift that builds up from adding dy values.
                    if (!rv_comment.canScrollVertically(-1)) {
                        scrollDistance = 0
                    }

                    if (scrollDistance <= 0) {
                        title_background.alpha = 0f
                    } else {
                        // Alpha is the scroll distance divided by the gap between the header and
                        // title heights, capped at 1. For example, with headHeight 600 and a 120
                        // px title, 240 px of scroll gives alpha 0.5 and 480 px makes the title
                        // fully opaque.
                        title_background.alpha = MathUtils.min(
                                1f,
                                scrollDistance * 1f / (commentAdapter.headHeight - title_background.height))
                    }
                }
            }
        })
    }

    private fun setupPayment() {
        EventTracker.getInstance().track("80000418", "page", "", "", "", "show")

        // Under the new version a login only counts if it is also not invalid. The same rule is
        // applied in update() for event 19, so the two values stay comparable.
        isLogin = if (UserManager.isNewVersion()) {
            LoginHelper.isLogin(context) && !LoginHelper.isLoginInvalid(context)
        } else {
            LoginHelper.isLogin(context)
        }

        // Builds the agreement text from two clickable spans. The first toggles the checkbox and
        // the second opens the member protocol page. Both updateDrawState overrides draw the text
        // black and without an underline.
        val sb = SpannableStringBuilderUtil()
                .append("我已阅读并同意", object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        tv_agreement.isSelected = !tv_agreement.isSelected
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#000000")
                        ds.isUnderlineText = false
                    }
                })
                .append("《会员服务协议》", object : ClickableSpan(){
                    override fun onClick(widget: View) {
                        WebBaseMiYuAct.startActivity(activity, resources.getString(R.string.member_protocol), ApiUrls.MEMBER_PROTOCOL)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#000000")
                        ds.isUnderlineText = false
                    }
                })
        sb.setView(tv_agreement)

        // Alipay starts selected unless the app is WeChat-only, and WeChat takes the opposite
        // state. If view_alipay is missing, the comparison is false and neither method is
        // selected.
        view_alipay?.let { view_alipay!!.isSelected = !AppConstants.isWxPayOnly() }
        view_wxpay?.let { view_wxpay!!.isSelected = view_alipay?.isSelected == false }

        val currentTime = System.currentTimeMillis()
        val first = CacheHelper.getProcessLong(ActivityUtils.getAppContext(),
                "Business_app_first_open", 0L)
        // Gives the time left until the next full day counted from the stored first-open time.
        // With a day of 86,400,000 ms and a first open 30 hours ago (108,000,000 ms), the
        // remainder is 21,600,000 ms, so expireTime is 64,800,000 ms, or 18 hours.
        val expireTime = AppConstants.oneDayMillis() - (currentTime - first) % AppConstants.oneDayMillis()

        countdownView?.setUnitStyle(R.drawable.bg_guide_countdown,
                ContextCompat.getColor(context!!, R.color.color_guide_countdown),
                ContextCompat.getColor(context!!, R.color.color_guide_countdown_mh))

        countdownView?.setUnitStyle(R.color.transparent,
                ContextCompat.getColor(context!!, R.color.color_guide_countdown_mh),
                ContextCompat.getColor(context!!, R.color.color_guide_countdown_mh))
        // The countdown and the normal-goods request both start here. The trial goods are only
        // requested from inside the normal response.
        startCountDownTime(expireTime)
        requestGoods(false)
    }

    /**
     * Handles every click listener set in setupViews and setupPayment, switching on the view id.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> {
                // Closing records the flag and a tracking event, finishes the host only when it is
                // a BaseActivity, then posts event 43.
                AppConfig.FeatureFlags.markGuideClosed()
                EventTracker.getInstance().track("80000418", "page", "", "", "", "close")
                (activity as? BaseActivity)?.finishSelf()
                EventBroadcaster.getInstance().postEvent(43)
            }

            R.id.view_wxpay -> {
                // If WeChat is already selected, only Alipay is cleared. The goods and pay options
                // are not recomputed.
                if (view_wxpay != null && view_wxpay!!.isSelected) {
                    view_alipay?.isSelected = false
                    return
                }
                var goodsBean: PhraseVipGoodsBean? = if (tv_toggle != null && tv_toggle!!.isSelected) {
                    freeGoodsBean
                } else {
                    normalGoodsBean
                }
                // Uses the adapter's selected index, falling back to 0 when there is no adapter,
                // rather than currentPosition.
                val selectedGoods = goodsBean?.svip_goods_list?.getOrNull(goodsAdapter?.selectedPosition ?: 0)

                // If the selected goods cannot be paid with WeChat, the handler looks for another
                // goods item in the same bean that can.
                if (!AppConstants.supportsWxPay(selectedGoods)) {
                    var preferredGoods: PhraseVipGoodsBean.SvipGoodsListBean? = null
                    val goodsList = goodsBean?.svip_goods_list
                    if (goodsList != null) {
                        // the highest-priced goods that can be paid with WeChat
                        preferredGoods = goodsList.filter { AppConstants.supportsWxPay(it) }
                                .maxBy { it.price.toDoubleOrNull() ?: 0.0 }
                    }
                    // If no goods item supports WeChat, or if svip_type is missing or not numeric,
                    // this yields 1 and the handler shows a toast without changing the method.
                    val svipType = preferredGoods?.custom?.svip_type?.toIntOrNull() ?: 1
                    if (svipType != 1) {
                        if (goodsList != null) {
                            // indexOf returns -1 when preferredGoods is null, and the max() clamps
                            // that to position 0.
                            val position = MathUtils.max(goodsList.indexOf(preferredGoods), 0)
                            goodsAdapter?.selectedPosition=position
                        }
                        view_alipay?.isSelected = false
                        view_wxpay?.isSelected = true
                        // Passes true so updatePayOptions keeps the WeChat selection made just
                        // above instead of applying its default.
                        updatePayOptions(true)
                        return
                    }
                    ToastUtils.showToast("该商品不支持微信支付")
                    return
                }
                view_alipay?.isSelected = false
                view_wxpay?.isSelected = true
                updatePayOptions(true)
            }

            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                // Shows the loading overlay and repeats the last request type, trial or normal, as
                // recorded in isFree.
                fl_loading?.let {
                    ViewUtils.setVisible(fl_loading, true)
                }
                requestGoods(isFree)
            }

            R.id.tv_toggle -> {
                // Flips between the trial and normal variants. The error overlay then follows the
                // stored error flag of the variant being shown.
                if (tv_toggle != null && !tv_toggle!!.isSelected) {
                    updateSelectedUI(true)
                    fl_error?.let {
                        ViewUtils.setVisible(fl_error, isFreeError)
                    }
                }else {
                    updateSelectedUI(false)
                    fl_error?.let {
                        ViewUtils.setVisible(fl_error, isNormalError)
                    }
                }
            }
            R.id.view_ok_bg, R.id.iv_ok -> {
                // Without agreement, a dialog is shown. Confirming it selects the agreement, sets
                // isAuto and isUploadLog, and clicks iv_ok again, and that second pass takes the
                // else branch.
                if (tv_agreement?.isSelected != true) {
                    EventTracker.getInstance().track("80000418", "page", "", "", "1","click")
                    val tipDialog = AlipayTipDialog.Builder(activity as BaseActivity).create("2")
                    tipDialog.setOnConfirmListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            tv_agreement?.let { tv_agreement!!.isSelected = true }
                            isAuto = true
                            isUploadLog = false
                            iv_ok.performClick()
                        }
                    })
                    tipDialog.show()
                    return
                }else {
                    // Skipped for the automatic click coming from the dialog, so each user action
                    // is tracked once.
                    if (isUploadLog) {
                        EventTracker.getInstance().track("80000418", "page",
                                "", "", if (isAuto) "3" else "2",
                                "click")
                    }
                    isUploadLog = true

                    var vipGoodsBean: PhraseVipGoodsBean? = if (tv_toggle != null && tv_toggle!!.isSelected) {
                        freeGoodsBean
                    }else {
                        normalGoodsBean
                    }

                    // A null bean means this variant's response has not arrived or has failed.
                    if (vipGoodsBean == null) {
                        ToastUtils.showToast("正在获取数据中...")
                        return
                    }
                    val svipGoodsList = vipGoodsBean.svip_goods_list
                    // An out-of-range currentPosition gives null, and startPayment returns
                    // silently on null goods.
                    var goodsBean: PhraseVipGoodsBean.SvipGoodsListBean? = svipGoodsList?.getOrNull(currentPosition)

                    val activity = activity ?: return

                    // Which app must be installed depends only on the version flag (Alipay for the
                    // new version, WeChat otherwise), not on the pay method chosen. If the check
                    // fails, the handler returns without paying.
                    if (UserManager.isNewVersion()) {
                        if (!LoginHelper.isAlipayInstalled(activity)) return
                    }else {
                        if (!LoginHelper.isWxInstalled(context)) return
                    }

                    // Closes the host activity only after a successful payment. startPayment calls
                    // this when the success dialog is dismissed.
                    val payResult = object : PayResult {
                        override fun onPayResult(orderId: String, isSuccess: Boolean, payType: String) {
                            if (isSuccess) {
                                (this@PhraseBulletGuideThreeBV2MiYuFragment.activity as? BaseActivity)?.finishSelf()
                            }
                        }
                    }
                    val gmy = FromConstants.getGMY(AppConfig.FeatureFlags.purchasePageNum())

                    startPayment(goodsBean, payResult, gmy)
                }
            }

            R.id.view_alipay -> {
                // Same pattern as the WeChat branch. Re-clicking Alipay only clears WeChat, and
                // switching to Alipay needs no support check.
                if (view_alipay != null && view_alipay!!.isSelected) {
                    view_wxpay?.isSelected = false
                    return
                }else {
                    view_alipay?.isSelected = true
                    view_wxpay?.isSelected = false
                    updatePayOptions(true)
                }
            }
        }
    }

    private fun requestGoods(isFree: Boolean = false) {
        // Kept in the field for reload and tracking. The callback below uses the parameter, so its
        // branch follows this request's own type even if a later request has changed the field.
        this.isFree = isFree

        val map = hashMapOf<String, String>()
        // Type "2" asks for trial goods and "1" for normal goods. The matching goods_ids from the
        // member goods config are sent only when that config and its id string are present.
        map["type"] = if (isFree) "2" else "1"
        if (isFree) {
            UserManager.getMemberGoods()?.goods_ids_free?.let { map["goods_ids"] = it }
        } else {
            UserManager.getMemberGoods()?.goods_ids?.let { map["goods_ids"] = it }
        }
        HttpManager.request(ApiUrls.SVIP_GOODS_LIST, map, object : HttpCallback<PhraseVipGoodsBean>() {
            override fun onSuccess(data: PhraseVipGoodsBean?) {
                // Responses that arrive after the context is destroyed, or that carry no data, are
                // dropped without touching any view.
                if (ActivityUtils.isContextDestroyed(context) || data == null) return
                fl_loading?.let {
                    ViewUtils.setVisible(fl_loading, false)
                }
                fl_error?.let {
                    ViewUtils.setVisible(fl_error, false)
                }

                var vipInfo = data.vip_info
                vipInfo?.let {
                    if (!isFreeGoods) {
                        vipInfo.is_shop_free_good = "1"
                    }
                    tv_toggle?.let {
                        // tv_toggle is visible only when the flag is not "1". Given the overwrite
                        // above, it stays hidden unless isFreeGoods is true.
                        ViewUtils.setVisible(tv_toggle, vipInfo.is_shop_free_good != "1")
                    }
                }

                if (isFree) {
                    freeGoodsBean = data
                    // A new adapter is filled from this response. updateSelectedUI then attaches
                    // it to rv_goods and adds the click listener.
                    goodsAdapter = PhraseVipGoodsAdapter()
                    goodsAdapter?.appendGoods(data.svip_goods_list)
                    if (tv_toggle != null && tv_toggle!!.isSelected) {
                        updateSelectedUI(true)
                    }else {
                        updateSelectedUI(false)
                    }
                }else {
                    normalGoodsBean = data
                    goodsAdapter = PhraseVipGoodsAdapter()
                    goodsAdapter?.appendGoods(data.svip_goods_list)
                    vipInfo = data.vip_info
                    // When trial goods are on offer, the toggle is selected and the trial list is
                    // requested. The UI is built only when that second response arrives; otherwise
                    // the normal list is shown now.
                    if (vipInfo?.is_shop_free_good != "1") {
                        tv_toggle?.let { tv_toggle!!.isSelected = true }
                        requestGoods(true)
                    }else {
                        tv_toggle?.let { tv_toggle!!.isSelected = false }
                        updateSelectedUI(false)
                    }
                }
            }

            override fun onFailure(code: String?, message: String?) {
                // A failure shows the error overlay for whichever request failed. It does not
                // update isFreeError or isNormalError.
                if (ActivityUtils.isContextDestroyed(context)) return

                fl_loading?.let {
                    ViewUtils.setVisible(fl_loading, false)
                }
                fl_error?.let {
                    ViewUtils.setVisible(fl_error, true)
                }
            }
        })
    }

    /**
     * true shows the trial variant and false the normal one. Each call sets the button and toggle
     * texts, installs a new horizontal layout manager, attaches the current adapter, and finally
     * lets updatePayOptions(false) choose the default pay method.
     */
    fun updateSelectedUI(isClick: Boolean) {
        rv_goods?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (isClick) {
            iv_ok?.text = "开始免费试用3天"
            tv_toggle?.text = "已开启免费试用"
            tv_toggle?.isSelected = true
            // setGoodsList only attaches the item listener. The adapter's contents come from the
            // last goods response.
            setGoodsList(freeGoodsBean?.svip_goods_list)
            rv_goods?.adapter = goodsAdapter

            if (goodsAdapter?.itemCount!! > 0) {
                // Clamps the index to the last item. For example, with 3 items and currentPosition
                // 5, the index becomes 2. The scroll then goes to selectedPosition, not to the
                // clamped index.
                currentPosition = Math.min(currentPosition, goodsAdapter?.itemCount!! - 1)
                rv_goods?.scrollToPosition(selectedPosition)
            }
        } else {
            iv_ok?.text = "立即开通"
            tv_toggle?.text = "免费试用已关闭"
            tv_toggle?.isSelected = false
            setGoodsList(normalGoodsBean?.svip_goods_list)
            rv_goods?.adapter = goodsAdapter

            if (goodsAdapter?.itemCount!! > 0) {
                currentPosition = Math.min(currentPosition, goodsAdapter?.itemCount!! - 1)
                rv_goods?.scrollToPosition(selectedPosition)
            }
        }
        updatePayOptions(false)
    }

    /**
     * Leaves the adapter data unchanged. It adds the click listener to the current goods adapter
     * only when the given list is non-empty, and does nothing without a context.
     */
    fun setGoodsList(goodsList: List<PhraseVipGoodsBean.SvipGoodsListBean>?) {
        if (context == null) return
        if (!goodsList.isNullOrEmpty()) {
            goodsAdapter?.setOnItemClickListener(object : PhraseVipGoodsAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // Both indices are updated together, so the pay button and the scroll target
                    // agree after a tap. updatePayOptions then refreshes the coupon area and the
                    // pay method.
                    selectedPosition = position
                    currentPosition = position
                    updatePayOptions(false)
                }
            })
        }
    }

    /**
     * With false, the pay method may be forced to match the selected goods. With true, the user's
     * choice is kept.
     */
    fun updatePayOptions(isUserClick: Boolean = false) {
        var goodsBean = if (tv_toggle != null && tv_toggle!!.isSelected) {
            freeGoodsBean
        }else {
            normalGoodsBean
        }
        val selectedGoods = goodsBean?.svip_goods_list?.getOrNull(goodsAdapter?.selectedPosition ?: 0)

        // Trial goods hide WeChat. INVISIBLE keeps the space in the layout so the other views do
        // not shift.
        if (selectedGoods?.custom?.is_trial == "1") {
            view_wxpay?.visibility = View.INVISIBLE
        } else {
            view_wxpay?.visibility = View.VISIBLE
        }
        val supportsWx = AppConstants.supportsWxPay(selectedGoods)

        // The icons are the same for every goods item; only the text color signals whether WeChat
        // is supported.
        tv_wxpay?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_super_vip_pay_wxpay_selected_v2,
                0,
                R.drawable.phrase_bullet_member_privacy_selector,
                0)
        tv_wxpay?.setTextColor(
                ActivityUtils.getResources().getColor(if (supportsWx) R.color.color_333333 else R.color.color_CCCCCC))

        // On automatic refresh, goods without WeChat support force Alipay, and a WeChat-only app
        // forces WeChat. In every other case the current selection stays.
        if (!isUserClick) {
            if (!supportsWx) {
                view_alipay?.isSelected = true
                view_wxpay?.isSelected = false
            } else if (AppConstants.isWxPayOnly()) {
                view_alipay?.isSelected = false
                view_wxpay?.isSelected = true
            }
        }
        val couponPrice = selectedGoods?.custom?.coupon_price
        // The coupon group is hidden when the price is null, blank, or the literal text null in
        // any letter case, so " NULL " hides it too.
        val shouldHideGroup = couponPrice == null || couponPrice.trim().isEmpty() || "null".equals(couponPrice.trim(), ignoreCase = true)
        if (shouldHideGroup) {
            group_countdown.visibility = View.GONE
        }else {
            group_countdown.visibility = View.VISIBLE
            tv_item_preferential_price?.text = selectedGoods?.custom?.coupon_price
            tv_coupon?.text = selectedGoods?.custom?.coupon_description
        }
        // A null desc clears the tips text, so any description from a previously selected goods
        // item does not remain.
        tv_tips?.text = selectedGoods?.custom?.desc
    }

    private fun startCountDownTime(time: Long = 0L) {
        try {
            // A 10 ms tick keeps the last field, which counts milliseconds, visibly moving.
            countDownTimer = object :CountDownTimer(time, 10L){
                override fun onTick(millisUntilFinished: Long) {
                    // For 3,723,456 ms this gives hour 1, minute 2, second 3 and splitSecond 456,
                    // shown as "01", "02", "03", "456". Hours are not wrapped at 24, and
                    // splitSecond is not padded, so 7 shows as "7".
                    val hour = millisUntilFinished / 3600000
                    val minute = (millisUntilFinished / 60000) % 60
                    val second = (millisUntilFinished / 1000) % 60
                    val splitSecond = millisUntilFinished % 1000
                    countdownView.setAllTexts(if (hour < 10L) "0${hour}" else hour.toString(),
                            if (minute < 10L) "0$minute" else minute.toString(),
                            if (second < 10L) "0$second" else second.toString(),
                            splitSecond.toString())
                }

                override fun onFinish() {
                    // Restarts with a full day. countDownTimer is replaced by the new timer, so
                    // onDestroy cancels the newest one.
                    startCountDownTime(AppConstants.oneDayMillis())
                }

            }
            countDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used by the pay button and by the retry dialog. The retry call passes the entrance id that
     * the dialog returns.
     */
    fun startPayment(
        goodsBean: PhraseVipGoodsBean.SvipGoodsListBean?,
        payResult: PayResult?,
        entranceId: String
    ) {
        val activity = activity ?: return

        // Null goods, or a destroyed activity, end the call without any message.
        if (goodsBean == null || ActivityUtils.isActivityDestroyed(activity)) {
            return
        }
        // The pay method is read from view_alipay. If that view is missing, WeChat is assumed, and
        // the WeChat install check applies.
        val isAlipay = view_alipay != null && view_alipay!!.isSelected
        if (!isAlipay && !AppConstants.isWxInstalled()) {
            ToastUtils.showToast("您未安装微信，请安装后再支付")
            return
        }
        // Calls within one second of the last accepted click or the last order response are
        // ignored. abs() also rejects calls when the clock has moved backwards by less than a
        // second.
        if (Math.abs(System.currentTimeMillis() - clickTime) < 1000) {
            return
        }
        clickTime = System.currentTimeMillis()
        // The entry tracking is skipped while the existing model reports a request in progress.
        if (payOrderModel == null || !payOrderModel!!.isRequest) {
            EventTracker.getInstance().track(
                    if (isFree) "80000201" else "80000202",
                    "entry",
                    if (isAlipay) "1" else "2",
                    "2",
                    goodsBean.commodityId.toString(),
                    "click"
            )
        }

        val params = HashMap<String, String?>()
        params["commodityId"] = goodsBean.commodityId
        params["payment"] = if (isAlipay) "ALIPAY" else "WXPAY"
        params["show_id"] = goodsBean.showId.toString()
        params["entranceId"] = entranceId
        if (isAlipay) {
            val isTrial = goodsBean.custom?.is_trial
            // is_trial is sent only for Alipay, defaulting to "0" when the goods has none. WeChat
            // orders therefore always pay as non-trial below.
            params["is_trial"] = if (!TextUtils.isEmpty(isTrial)) isTrial else "0"
        }

        // One model is reused across calls so that its isRequest flag reflects earlier orders.
        if (payOrderModel == null) {
            payOrderModel = PayOrderModel()
        }

        if (isAlipay) {
            payOrderModel?.getAlipay(ApiUrls.CREATE_ORDER, params, object : HttpCallback<PayOrderBean>() {
                override fun onSuccess(data: PayOrderBean?) {
                    // Refreshing the timestamp when the order arrives extends the one-second
                    // debounce from the response as well as from the click.
                    clickTime = System.currentTimeMillis()
                    if (ActivityUtils.isActivityDestroyed(activity) || data == null) {
                        return
                    }
                    EventTracker.getInstance().track(
                            if (isFree) "80000201" else "80000202",
                            "entry",
                            if (isAlipay) "1" else "2",
                            "3",
                            goodsBean.commodityId.toString(),
                            "click"
                    )
                    try {
                        var payInfo = data.payContent
                        // For an Alipay trial, payContent is JSON that wraps the real pay string
                        // in content. That string is extracted, and if parsing yields nothing it
                        // becomes "".
                        if (isAlipay && params["is_trial"] == "1") {
                            payInfo = JsonUtils.fromJson<PayOrderContentBean>(payInfo, PayOrderContentBean::class.java)?.content ?: ""
                        }
                        val payModel = PayModel.generalPayModel(if (isAlipay) "2" else "1")
                        // Set before the pay call. Only event 18 carrying false clears it again.
                        isPaying = true
                        payModel.pay(
                                activity as Activity,
                                goodsBean.custom?.dingyue ?: "",
                                params["is_trial"] == "1",
                                payInfo,
                                data.orderId,
                                FromConstants.getGMY(AppConfig.FeatureFlags.purchasePageNum()),
                                object : PayResult {
                                    override fun onPayResult(orderId: String, isSuccess: Boolean, payType: String) {
                                        if (isSuccess) {
                                            fl_loading?.let { ViewUtils.setVisible(fl_loading, true) }
                                            // After a successful payment the account info is
                                            // refreshed behind the loading overlay. The success
                                            // dialog shows a level based on svip_type "8", and
                                            // payResult is forwarded only when the dialog is
                                            // dismissed.
                                            LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo?> {
                                                override fun onResult(data: ZYAccountInfo?) {
                                                    if (ActivityUtils.isContextDestroyed(context)) return
                                                    fl_loading?.let { ViewUtils.setVisible(fl_loading, false) }
                                                    val svipType = goodsBean.custom?.svip_type
                                                    val level = if ("8" == svipType) "终生会员" else "超级会员"
                                                    PaySuccessDialog.Builder(activity).create(level)
                                                            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                                                                override fun onDismiss(dialogInterface: DialogInterface?) {
                                                                    payResult?.onPayResult(orderId, isSuccess, payType)
                                                                }
                                                            })
                                                            .show()
                                                    // The success dialog is shown even when the refresh
                                                    // returns no account info; the toast only adds a
                                                    // warning.
                                                    if (data == null) {
                                                        ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                    }
                                                }
                                            }, true)
                                        } else {
                                            // On failure, the retry listener reruns startPayment
                                            // with the entrance id from the dialog. The one-second
                                            // debounce still applies to that retry.
                                            AppInstallChecker.check(activity, object : PayFailDialog.Builder.OnPayAgainListener {
                                                override fun onAgain(entranceId: String) {
                                                    startPayment(goodsBean, payResult, entranceId)
                                                }
                                                override fun onClose() {}
                                            })
                                        }
                                    }
                                }
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast("支付失败，请重新支付")
                    }
                }

                override fun onFailure(code: String?, message: String?) {
                    if (ActivityUtils.isContextDestroyed(context)) return
                    // The server's message is shown as given.
                    ToastUtils.showToast(message)
                }
            })
        } else {
            // The WeChat path mirrors the Alipay one. The difference is that payContent is
            // serialized back to a JSON string, and is_trial is never present, so trial is false.
            payOrderModel?.getWxPay(ApiUrls.CREATE_ORDER, params, object : HttpCallback<PayOrderWechatBean>() {
                override fun onSuccess(data: PayOrderWechatBean?) {
                    clickTime = System.currentTimeMillis()
                    if (ActivityUtils.isActivityDestroyed(activity) || data == null) {
                        return
                    }
                    EventTracker.getInstance().track(
                            if (isFree) "80000201" else "80000202",
                            "entry",
                            if (isAlipay) "1" else "2",
                            "3",
                            goodsBean.commodityId.toString(),
                            "click"
                    )
                    try {
                        // No trial unwrapping happens here because is_trial is only set for
                        // Alipay.
                        val payInfo = JsonUtils.toJsonString(data.payContent)
                        val payModel = PayModel.generalPayModel(if (isAlipay) "2" else "1")
                        isPaying = true
                        payModel.pay(
                                activity as Activity,
                                goodsBean.custom?.dingyue ?: "",
                                params["is_trial"] == "1",
                                payInfo,
                                data.orderId,
                                FromConstants.getGMY(AppConfig.FeatureFlags.purchasePageNum()),
                                object : PayResult {
                                    override fun onPayResult(orderId: String, isSuccess: Boolean, payType: String) {
                                        if (isSuccess) {
                                            fl_loading?.let { ViewUtils.setVisible(fl_loading, true) }
                                            LoginHelper.getAccountInfo(object : LoginHelper.AccountInfoCallback<ZYAccountInfo?> {
                                                override fun onResult(data: ZYAccountInfo?) {
                                                    if (ActivityUtils.isContextDestroyed(context)) return
                                                    fl_loading?.let { ViewUtils.setVisible(fl_loading, false) }
                                                    val svipType = goodsBean.custom?.svip_type
                                                    val level = if ("8" == svipType) "终生会员" else "超级会员"
                                                    PaySuccessDialog.Builder(activity).create(level)
                                                            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                                                                override fun onDismiss(dialogInterface: DialogInterface?) {
                                                                    payResult?.onPayResult(orderId, isSuccess, payType)
                                                                }
                                                            })
                                                            .show()
                                                    if (data == null) {
                                                        ToastUtils.showToast("刷新用户数据失败，请稍后再刷新")
                                                    }
                                                }
                                            }, true)
                                        } else {
                                            AppInstallChecker.check(activity, object : PayFailDialog.Builder.OnPayAgainListener {
                                                override fun onAgain(entranceId: String) {
                                                    startPayment(goodsBean, payResult, entranceId)
                                                }
                                                override fun onClose() {}
                                            })
                                        }
                                    }
                                }
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast("支付失败，请重新支付")
                    }
                }

                override fun onFailure(code: String?, message: String?) {
                    if (ActivityUtils.isContextDestroyed(context)) return
                    ToastUtils.showToast(message)
                }
            })
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        // Only EventMessage arguments are handled, and only types 18 and 19. Every other broadcast
        // is ignored.
        if (arg !is EventMessage) return

        val msg: EventMessage = arg
        when (msg.type) {
            18 -> {
                // Event 18 clears isPaying only when its data is the Boolean false. Any other data
                // leaves the flag unchanged.
                if (msg.data is Boolean && !(msg.data as Boolean)) {
                    if (isPaying) {
                        isPaying = false
                    }
                }
            }
            19 -> {
                // Event 19 recomputes login with the same rule as setupPayment and acts only when
                // the result differs from the stored value.
                val isOkLogin = if (UserManager.isNewVersion()) {
                    LoginHelper.isLogin(context) && !LoginHelper.isLoginInvalid(context)
                } else {
                    LoginHelper.isLogin(context)
                }
                if (isOkLogin != isLogin) {
                    isLogin = isOkLogin
                    // The no-argument isLogin() decides the outcome. Without a login the screen
                    // closes just as the close button does; otherwise the normal goods are
                    // reloaded.
                    if (!LoginHelper.isLogin()) {
                        (activity as? BaseActivity)?.finishSelf()
                        EventBroadcaster.getInstance().postEvent(43)
                    } else {
                        requestGoods(false)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops the countdown timer and the pulse animation, releases the video view if one is
        // set, and posts event 52. The try block keeps a failure here from skipping
        // super.onDestroy.
        try {
            countDownTimer?.cancel()
            animatorSet?.cancel()
            videoAnimView?.release()
            EventBroadcaster.getInstance().postEvent(52)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
        // Removed after super.onDestroy, so events broadcast during teardown still reach update().
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * Lets BasePhraseBullet callers see whether the pay flow was started and has not yet been
     * cleared by event 18.
     */
    override fun isPaying(): Boolean {
        return isPaying
    }

    override fun getFragment(): Fragment {
        return this
    }
}
