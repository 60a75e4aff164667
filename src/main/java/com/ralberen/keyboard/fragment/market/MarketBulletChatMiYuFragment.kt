/*
 * Shows a page of tiles that each open a barrage or marquee activity and logs a tracking event for
 * most of them. onViewCreated wires every tile to onClick. onResume and onShow start the SVGA
 * animations, onPause and onHide pause them, and onDestroy stops them and closes any open dialog.
 * Three tiles need a logged-in user; otherwise showTips opens a dialog whose confirm action
 * carries on with the navigation. onShow and onParentVisibleChange both try loadInterstitialAd,
 * which reads a cached show count and timestamp and checks them against the cloud cap and
 * interval.
 */
package com.ralberen.keyboard.fragment.market

import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.fragment.BaseMiYuFragment
import com.ralberen.keyboard.core.ImeUserExperienceDialog
import com.ralberen.keyboard.marquee.activity.BarrageSelfMiYuAct
import com.ralberen.keyboard.marquee.activity.DrawBarrageMiYuAct
import com.ralberen.keyboard.marquee.activity.MarqueeEmojiMiYuAct
import com.ralberen.keyboard.marquee.activity.RollingBarrageMiYuAct
import com.ralberen.keyboard.marquee.activity.SplitBarrageMiYuAct
import com.ralberen.shadow.advert.InterstitialAdHelper
import com.ralberen.keyboard.core.InterstitialListener
import com.opensource.svgaplayer.SVGAImageView
import com.cyralin.llibrary.utils.cache.CacheUtils
import com.cyralin.llibrary.utils.ContextUtils

class MarketBulletChatMiYuFragment: BaseMiYuFragment(), View.OnClickListener {

    /**
     * Kept across clicks together with the type it was built for, so a repeat click with the same
     * type reuses the same dialog.
     */
    private  var imeCollectLogTipsDialog: ImeUserExperienceDialog? = null
    private var imeCollectLogTipsType: String? = null
    private var rootView: View? = null
    /**
     * Starts true, so no interstitial is launched until the parent calls
     * onParentVisibleChange(false).
     */
    private var parentHide = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating through a clone wrapped in MaterialTheme makes the layout resolve theme
        // attributes from that style instead of from the host activity's theme.
        rootView =  inflater.cloneInContext(
            ContextThemeWrapper(activity, R.style.MaterialTheme)
        ).inflate(R.layout.fragment_market_bullet_chat, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        view?.findViewById<SVGAImageView>(R.id.iv_barrage_self_tab)?.setOnClickListener(this)
        view?.findViewById<SVGAImageView>(R.id.iv_barrage_draw_tab)?.setOnClickListener(this)
        // Runs from onViewCreated, after the view has been set, which is what the non-null
        // assertions here depend on.
        view!!.findViewById<SVGAImageView>(R.id.rolling_main_tab).setOnClickListener(this)
        view!!.findViewById<SVGAImageView>(R.id.marquee_emoji_tab).setOnClickListener(this)
        view!!.findViewById<SVGAImageView>(R.id.marquee_split_banner).setOnClickListener(this)
    }

    private fun showTips(type:String) {
        // The dialog is built again whenever the type changes, so its confirm action matches the
        // type passed.
        if (imeCollectLogTipsDialog == null || imeCollectLogTipsType != type) {
            // With no activity attached, neither the type nor the dialog is updated.
            activity?.let {
                imeCollectLogTipsType = type
                imeCollectLogTipsDialog = ImeUserExperienceDialog(it,type).apply {
                    confirmClickListener = {
                        when (type) {
                            "4" -> {//滚动
                                goRolling()
                                uploadClickLog("50000002")
                            }
                            "5" -> { goSplitBarrageActivity() }
                        }
                    }
                }
            }
        }
        imeCollectLogTipsDialog!!.show()
    }

    /**
     * The parent hides or shows this page without going through its own callbacks, so the flag is
     * stored here and the ad check runs again.
     */
    fun onParentVisibleChange(hidden: Boolean) {
        parentHide = hidden
        loadInterstitialAd()
    }

    override fun onResume() {
        super.onResume()
        // Only these three tiles are animated; the two barrage tabs wired in initView are never
        // started or paused.
        view?.findViewById<SVGAImageView>(R.id.rolling_main_tab)?.startAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.startAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_split_banner)?.startAnimation()
    }

    /**
     * Repeats the animation start from onResume for the base fragment's shown state and also tries
     * to launch an interstitial.
     */
    override fun onShow() {
        super.onShow()
        view?.findViewById<SVGAImageView>(R.id.rolling_main_tab)?.startAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.startAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_split_banner)?.startAnimation()
        loadInterstitialAd()
    }

    override fun onHide() {
        super.onHide()
        view?.findViewById<SVGAImageView>(R.id.rolling_main_tab)?.pauseAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.pauseAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_split_banner)?.pauseAnimation()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<SVGAImageView>(R.id.rolling_main_tab)?.pauseAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.pauseAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_split_banner)?.pauseAnimation()
    }

    override fun onDestroy() {
        view?.findViewById<SVGAImageView>(R.id.rolling_main_tab)?.stopAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_emoji_tab)?.stopAnimation()
        view?.findViewById<SVGAImageView>(R.id.marquee_split_banner)?.stopAnimation()
        // The dialog is dismissed only while it is showing, and this happens before
        // super.onDestroy runs.
        imeCollectLogTipsDialog?.takeIf { it.isShowing }?.dismiss()
        super.onDestroy()
    }

    /**
     * Three of the five tiles are gated on login; a logged-out tap opens the tips dialog with type
     * "4" or "5" and returns without navigating.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_barrage_self_tab->{//字海弹幕
                if (!LoginHelper.isLogin()) {
                    showTips("4")
                    return
                }
                // This tile sends both a "show" and a "click" event with the same ids, in that
                // order, before it opens the activity.
                EventTracker.getInstance().track(
                    "80000096",
                    "entry",
                    "zihaidanmu",
                    "2",
                    "show"
                )
                EventTracker.getInstance().track(
                    "80000096",
                    "entry",
                    "zihaidanmu",
                    "2",
                    "click"
                )
                startActivity(Intent(activity, BarrageSelfMiYuAct::class.java))
            }
            R.id.iv_barrage_draw_tab -> {//手绘弹幕
                startActivity(Intent(activity, DrawBarrageMiYuAct::class.java))
                EventTracker.getInstance().track("80000034", "entry", "shouhuidanmu", "2", "click")
            }
            R.id.marquee_emoji_tab -> {//表情滚动
                startActivity(Intent(activity, MarqueeEmojiMiYuAct::class.java))
                uploadClickLog("50000004")
            }
            R.id.rolling_main_tab -> {//滚动
                if (!LoginHelper.isLogin()) {
                    showTips("4")
                    return
                }
                goRolling()
                uploadClickLog("50000002")
            }
            R.id.marquee_split_banner -> {//分隔栏
                if (!LoginHelper.isLogin()) {
                    showTips("5")
                    return
                }
                goSplitBarrageActivity()
            }
        }
    }

    private fun goSplitBarrageActivity() {
        startActivity(Intent(activity, SplitBarrageMiYuAct::class.java))
        uploadClickLog("50000003")
    }

    private fun goRolling() {
        startActivity(Intent(activity, RollingBarrageMiYuAct::class.java))
    }

    /**
     * Sends a click event under the given entry id with the fixed category "entry".
     */
    private fun uploadClickLog(actentryId: String) {
        EventTracker.getInstance().track(actentryId, "entry", "click")
    }

    /**
     * 加载插屏广告
     */
    private fun loadInterstitialAd() {
        // Each guard returns silently: the fragment must be attached, visible to the user and not
        // hidden by its parent.
        if (activity == null || isDetached) return
        if (!userVisible) return
        if (parentHide) return
        val appCloudBean = UserManager.getAppCloudBean()
        appCloudBean?.expired_insert_screen?.let {
            val time = CacheUtils.getLong(ContextUtils.context(), "market_bullet_ad_time", 0)
            val number = CacheUtils.getLong(ContextUtils.context(), "market_bullet_ad_number", 0L)
            // The larger of the locally counted shows and the cloud-reported number is used. For
            // example, local 2, cloud 3 and cap 3 give 3, and 3 < 3 is false, so nothing is shown.
            val maxNumber = Math.max(number, it.number.toLong())
            val isContinue = maxNumber < it.cap
            if (!isContinue) return
            // The interval is in seconds. With an interval of 60, at least 60000 ms must pass
            // since the last show. The default timestamp of 0 lets the first attempt pass.
            val isShow = System.currentTimeMillis() - time >= it.interval.toLong() * 1000
            if (!isShow) return
            InterstitialAdHelper.launchInterstitialActivity(
                activity,
                "insertnormal",
                "insertbarrage",
                object : InterstitialListener {
                    override fun onClick() {
                    }

                    override fun onShow() {
                        // The count and the time are written only when the ad actually shows. The
                        // count becomes maxNumber + 1, as captured when loading started.
                        CacheUtils.putLong(ContextUtils.context(), "market_bullet_ad_time", System.currentTimeMillis())
                        CacheUtils.putLong(ContextUtils.context(), "market_bullet_ad_number", maxNumber + 1)
                    }

                    override fun onClose() {
                    }

                    override fun onLoadFailed() {
                    }
                }
            )
        }
    }
}
