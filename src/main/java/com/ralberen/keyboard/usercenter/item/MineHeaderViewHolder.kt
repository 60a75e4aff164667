/*
 * Renders the header card of the user center list: avatar, nickname, VIP marks, user ID, the VIP
 * banner with its action button, and the settings button. It reads login and account state fresh
 * on every refreshData call. refreshData fills the fixed parts and hands the banner to
 * updateVipInfo. updateVipInfo picks the banner texts, button style, countdown and pulse animation
 * from login, VIP, upgrade-window and subscription state. querySubscribeStatus runs asynchronously
 * and repaints the banner only when the subscription flag changes, onPageHide and onPageShow stop
 * and restart the timer and animation, and onClick repeats the same state checks to choose each
 * tap's action.
 */
package com.ralberen.keyboard.usercenter.item

import com.ralberen.keyboard.core.LoginHelper
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.CountDownTimer
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.AccountInfoUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.core.NetworkUtils
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.core.VipUpgradeHelper
import com.ralberen.keyboard.AppContext
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.QixiActiveMiYuAct
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.activity.usercenter.MineSettingMiYuAct
import com.ralberen.keyboard.activity.usercenter.UnsubscribeMiYuAct
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.usercenter.MineBaseViewHolder
import com.ralberen.keyboard.util.DefaultInputMethodUtil
import com.ralberen.keyboard.util.MainHandler
import com.ralberen.keyboard.view.CircleImageView
import com.ralberen.keyboard.view.CountdownView
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import org.json.JSONObject

/**
 * Registers itself as the click listener of every interactive header view, so onClick dispatches
 * on view id. The upgrade and renewal paths cast mActivity to BaseActivity, so the holder must be
 * created with a BaseActivity or those taps throw ClassCastException.
 */
class MineHeaderViewHolder(val mActivity: Activity, itemView: View) : MineBaseViewHolder(itemView), View.OnClickListener {
    /**
     * 倒计时
     */
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Created the first time the upgrade window is rendered and then kept, so the goods query runs
     * at most once per holder; onClick builds its own helper for purchases.
     */
    private var vipUpgradeHelper: VipUpgradeHelper? = null
    /**
     * Last server-reported subscription flag, already ANDed with super-VIP status. It starts
     * false, so renders before the first query result use the unsubscribed texts.
     */
    private var isSubscribe = false
    /**
     * Shared by startAnim and cancelAnim; null means no set exists, and cancelAnim clears it so
     * the next startAnim builds a fresh one.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Captured in onPageHide before cancelAnim runs, because cancelAnim discards the set and its
     * running state would be lost; onPageShow restarts the pulse only if it was running.
     */
    private var animRunningOnHide = false
    /**
     * Original paint flags of the go-VIP button, captured once before any styling so updateVipInfo
     * can drop the underline the subscribed state adds.
     */
    private val goVipDefFlag: Int
    /**
     * Stays null if the asset cannot be opened; the exception is printed and construction
     * continues.
     */
    private var font: Typeface? = null

    init {
        val tvGoVip = itemView.findViewById<TextView>(R.id.tv_go_vip)!!
        goVipDefFlag = tvGoVip.paint.flags
        try {
            //设置字体
            font =
                Typeface.createFromAsset(AppUtil.getAppContext().assets, "font/DIN-Medium.ttf")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the whole header from the current login and VIP flags on each bind. The
     * subscription query fired here is asynchronous, so this pass renders with the previous
     * isSubscribe, and querySubscribeStatus repaints the banner later if the flag changes.
     */
    @SuppressLint("SetTextI18n")
    override fun refreshData(bean: MineItemBean) {
        val isLogin = LoginHelper.isLogin(AppUtil.getAppContext())
        val isSuperVip = LoginHelper.isSuperVip()
        val isLifetimeVip = AccountInfoUtils.isLifetimeVip()
        val isOvertime = AccountInfoUtils.isOvertimeVip()
        // 登录状态下 查询是否超级VIP是否订阅
        if (isLogin) {
            querySubscribeStatus()
        }
        val hasAccount = LoginHelper.isLogin(AppUtil.getAppContext())
        //-----设置头像--------------------------------
        val headImageView = itemView.findViewById<CircleImageView>(R.id.iv_user_image)
        if (headImageView != null) {
            // Logged-in users get their remote avatar with icon_default as placeholder, and the
            // border color sets super VIPs apart. Logged-out users get the default icon and the
            // gray border without any network load.
            if (isLogin) {
                if (isSuperVip) {
                    headImageView.applyBorderColor(Color.parseColor("#F2C284"))
                } else {
                    headImageView.applyBorderColor(ResourceUtils.getColor(R.color.common_gray_bg))
                }
                ImageLoader.load(itemView.context, headImageView,
                        AccountInfoUtils.getHeadImageUrl(AppUtil.getAppContext()), R.drawable.icon_default)
            } else {
                headImageView.applyBorderColor(ResourceUtils.getColor(R.color.common_gray_bg))
                headImageView.setImageResource(R.drawable.icon_default)
            }
            headImageView.setOnClickListener(this)
        }
        //---------会员标识
        val ivVipMark = itemView.findViewById<ImageView>(R.id.iv_vip_mark)!!
        ivVipMark.visibility = if (isLogin && isSuperVip) VISIBLE else GONE
        // The mark is visible only for logged-in super VIPs, and lifetime VIPs take precedence
        // over the plain super-VIP mark.
        if (ivVipMark.visibility == VISIBLE) {
            if (isLifetimeVip)
                ivVipMark.background = ContextUtils.getDrawable(R.drawable.ic_mine_header_lifetime_vip_mark)
            else if (isSuperVip)
                ivVipMark.background = ContextUtils.getDrawable(R.drawable.ic_mine_header_super_vip_mark)
        }
        //-----昵称标识--------------------------------
        if (!isLogin || !isSuperVip && !isOvertime) {
            itemView.findViewById<TextView>(R.id.tv_nick_name)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else if (isLifetimeVip) {
            itemView.findViewById<TextView>(R.id.tv_nick_name)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_mine_header_lifetime_vip_logo, 0)
        } else if (isSuperVip) {
            itemView.findViewById<TextView>(R.id.tv_nick_name)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_mine_header_super_vip_logo, 0)
        } else {
            itemView.findViewById<TextView>(R.id.tv_nick_name)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_mine_header_super_vip_overtime_logo, 0)
        }

        // Banner visibility comes from UserManager alone, whatever the login state.
        itemView.findViewById<ImageView>(R.id.iv_qixi_banner)!!.visibility = if (UserManager.isQixiBannerShown()) View.VISIBLE else View.GONE

        // Banner texts, button style, countdown and animation are all set in updateVipInfo, so the
        // countdown's onFinish and the subscription callback can repaint them without rebinding
        // the whole header.
        updateVipInfo()
        itemView.findViewById<ImageView>(R.id.iv_qixi_banner)!!.setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.tv_go_vip)!!.setOnClickListener(this)
        itemView.findViewById<View>(R.id.view_vip_bg)!!.setOnClickListener(this)

        val tv_nick_name = itemView.findViewById<TextView>(R.id.tv_nick_name)
        tv_nick_name?.let {
            // Logged-out users see a login prompt instead of a nickname; tapping it goes through
            // onClick, which starts login.
            it.text = if (hasAccount) AccountInfoUtils.getNickName(AppUtil.getAppContext()) else "Hi 请点击登录/注册~"
            it.setOnClickListener(this)
        }
        //---------------ID相关--------------------------------
        val tvUserId = itemView.findViewById<TextView>(R.id.tv_id)
        tvUserId?.let {
            // Shown only when logged in, and an empty mine ID hides it again. The str_id resource
            // is used as a format pattern with the ID as its argument.
            tvUserId.visibility = if (isLogin) VISIBLE else GONE
            val tvIdCopy = itemView.findViewById<TextView>(R.id.tv_id_copy)
            if (tvIdCopy != null) {
                ViewUtils.setViewEnabled(tvIdCopy, isLogin)
            }
            if (hasAccount) {
                val mineId = AccountInfoUtils.getMineId(AppUtil.getContext())
                if (StringUtils.isEmpty(mineId)) {
                    tvUserId.visibility = GONE
                }
                val userIdStr = StringUtils.getResourcesString(R.string.str_id)
                tvUserId.text = String.format(userIdStr, mineId)
            } else if (isLogin) {
                tvUserId.text = AccountInfoUtils.getNickName(AppUtil.getAppContext())
            }
            tvUserId.setOnClickListener(this)
        }
        //---------------ID跳转--------------------------------
        itemView.findViewById<TextView>(R.id.tv_id)!!.setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.tv_id_copy)?.setOnClickListener(this)

        itemView.findViewById<TextView>(R.id.mine_into_setting)!!.setOnClickListener(this)
        // The button text also encodes the action: onClick reads it back and compares it with
        // MINE_INTO_SETTING_TEXT, so the texts set here and those list entries must stay
        // identical. When the IME is not both enabled and default, the set-default prompt is shown
        // whatever the login state.
        if (AppContext.isImeEnabled() && AppContext.isImeDefault()) {
            itemView.findViewById<TextView>(R.id.mine_into_setting)!!.text =
                if (hasAccount) MINE_INTO_SETTING_TEXT[2] else MINE_INTO_SETTING_TEXT[1] // 未登录显示"去登录"，则已登录显示"设置"
        } else {
            itemView.findViewById<TextView>(R.id.mine_into_setting)!!.text = MINE_INTO_SETTING_TEXT[0] // 未启用或者未设置默认输入法，显示“设置默认输入法”
        }

    }

    /**
     * For logged-in super VIPs, fills the top line from the month-based title and the bottom line
     * with the next charge or expiry date. It then picks the upgrade, renewal or plain button
     * mode, and applies the subscribed override last. Everyone else gets the signup texts. Every
     * branch resizes both backgrounds to the screen width.
     */
    private fun updateVipInfo() {
        val isLogin = LoginHelper.isLogin(AppUtil.getAppContext())
        val isSuperVip = LoginHelper.isSuperVip()
        if (isLogin && isSuperVip) {
            val vipMonth = AccountInfoUtils.getVipMonths()
            // getOrNull maps vipMonth to a title from unit and falls back to the first entry when
            // the index is out of range: vipMonth 5 gives "年超级会员", vipMonth 12 gives "尊敬的超级会员".
            itemView.findViewById<TextView>(R.id.tv_banner_top)?.text = "${unit.getOrNull(vipMonth) ?: "尊敬的"}超级会员"
            if (isSubscribe) {
                // Subscribers see the next charge time; the pattern yyyy.M.d prints month and day
                // without leading zeros.
                itemView.findViewById<TextView>(R.id.tv_banner_bottom)?.text = "下次扣费时间：${DateUtils.format(AccountInfoUtils.getNextChargeTime(), "yyyy.M.d")}"
            } else {
                // vipMonth 8, the index of the lifetime title in unit, reads as never expiring;
                // other values show the next charge time as the expiry date.
                itemView.findViewById<TextView>(R.id.tv_banner_bottom)?.text = "超级会员${if (vipMonth == 8) "终身有效" else "${DateUtils.format(AccountInfoUtils.getNextChargeTime(), "yyyy.M.d")}到期"}"
            }
            itemView.findViewById<TextView>(R.id.tv_go_vip)?.text = "查看"
            // Restores the construction-time flags, removing the underline a previous subscribed
            // render may have set.
            itemView.findViewById<TextView>(R.id.tv_go_vip)!!.paint.flags = goVipDefFlag
            itemView.findViewById<TextView>(R.id.tv_go_vip)?.setBackgroundResource(R.drawable.bg_mine_go_vip)
            itemView.findViewById<TextView>(R.id.tv_go_vip)?.setTextColor(Color.parseColor("#81481F"))
            // 升级入口只在上次升级时间起 24 小时内显示
            if (LoginHelper.isVip() && UserManager.getVipUpgradeBean() != null && "1" == UserManager.getVipUpgradeBean()?.onoff
                    && System.currentTimeMillis() - AccountInfoUtils.getLastUpgradeTime() < 86400000) {
                itemView.findViewById<TextView>(R.id.tv_go_vip)?.text = "立即升级"
                if (vipUpgradeHelper == null) {
                    // Placeholder shown until queryGoods calls back. The callback puts in the
                    // price of the first svip goods entry; any failure there, such as an empty
                    // list, is swallowed and the placeholder stays.
                    itemView.findViewById<TextView>(R.id.tv_upgrade_tips)?.text = "升级永久会员仅需￥30"
                    vipUpgradeHelper = VipUpgradeHelper(mActivity as BaseActivity)
                    vipUpgradeHelper?.queryGoods(object : VipUpgradeHelper.PurchaseCallback {
                        override fun call() {
                            try {
                                itemView.findViewById<TextView>(R.id.tv_upgrade_tips)?.text = "升级永久会员仅需￥${vipUpgradeHelper?.getGoodsBean()?.svip_goods_list?.get(0)?.custom?.price}"
                            } catch (e: Exception) {
                            }
                        }
                    }, UserManager.getVipUpgradeBean()?.goods_ids)
                }
                itemView.findViewById<TextView>(R.id.tv_upgrade_tips)?.visibility = VISIBLE
                itemView.findViewById<View>(R.id.v_upgrade_bg)?.visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_countdown_tips)?.visibility = VISIBLE
                itemView.findViewById<CountdownView>(R.id.view_countdown)?.visibility = VISIBLE
                itemView.findViewById<CountdownView>(R.id.view_countdown)?.setUnitStyle(R.drawable.bg_mine_countdown, Color.WHITE, 0xFF765555.toInt())

                // Remaining time is the configured countdown length minus the time since the last
                // upgrade. If getCountdownMillis returned 86,400,000 and the upgrade was 3,600,000
                // ms ago, the timer starts at 82,800,000 ms, which ticks as 23, 00, 00.
                startCountDownTime(AppConstants.getCountdownMillis() - (System.currentTimeMillis() - AccountInfoUtils.getLastUpgradeTime()))
                // Width is 345/375 of the screen, and height keeps the background's ratio. On a
                // 1080 px screen, 1080*345/375 = 993 by integer division, then 993*93/345 = 267.
                // The upgrade background uses 136/345 instead, giving 391.
                itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
                itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width * 93 / 345
                itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
                itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width * 136 / 345
                startAnim()
            } else if (LoginHelper.isVip()) {
                itemView.findViewById<TextView>(R.id.tv_upgrade_tips)?.visibility = GONE
                itemView.findViewById<View>(R.id.v_upgrade_bg)?.visibility = INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_countdown_tips)?.visibility = GONE
                itemView.findViewById<CountdownView>(R.id.view_countdown)?.visibility = GONE

                itemView.findViewById<TextView>(R.id.tv_go_vip)?.text = "去续费"
                itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
                itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width * 93 / 345
                itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
                itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width * 93 / 345
                startAnim()
            } else {
                itemView.findViewById<TextView>(R.id.tv_upgrade_tips)?.visibility = GONE
                itemView.findViewById<View>(R.id.v_upgrade_bg)?.visibility = INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_countdown_tips)?.visibility = GONE
                itemView.findViewById<CountdownView>(R.id.view_countdown)?.visibility = GONE

                itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
                itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width * 93 / 345
                itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
                itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width * 93 / 345
                cancelAnim()
            }
            // Applied after the branches so it overrides their button text and style: subscribers
            // get an underlined plain-text link that onClick turns into subscription management.
            if (isSubscribe) {
                itemView.findViewById<TextView>(R.id.tv_go_vip)!!.background = null
                itemView.findViewById<TextView>(R.id.tv_go_vip)!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.tv_go_vip)!!.setTextColor(Color.parseColor("#FFF5D1"))
                itemView.findViewById<TextView>(R.id.tv_go_vip)!!.text = "订阅管理"
            }
        } else {
            // Logged out or not a super VIP: signup texts and the pulse are shown, and the upgrade
            // views are hidden.
            itemView.findViewById<TextView>(R.id.tv_banner_top)?.text = "解锁会员专属权益"
            itemView.findViewById<TextView>(R.id.tv_banner_bottom)?.text = "即刻开通章鱼超级会员立享优惠价"
            itemView.findViewById<TextView>(R.id.tv_go_vip)?.text = "去开通"
            startAnim()

            itemView.findViewById<TextView>(R.id.tv_upgrade_tips)?.visibility = GONE
            itemView.findViewById<View>(R.id.v_upgrade_bg)?.visibility = INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_countdown_tips)?.visibility = GONE
            itemView.findViewById<CountdownView>(R.id.view_countdown)?.visibility = GONE
            itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
            itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.view_vip_bg)!!.layoutParams.width * 93 / 345
            itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375
            itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.height = itemView.findViewById<View>(R.id.v_upgrade_bg)!!.layoutParams.width * 93 / 345
        }
    }

    /**
     * 设置动画
     */
    private fun startAnim() {
        // Builds the pulse once and reuses it. scaleX and scaleY run together through 1, 0.9, 1,
        // 0.88, 1 and then hold at 1. With seven values under a linear interpolator, each of the
        // six segments lasts 1000/6 ≈ 167 ms, so each one-second loop squeezes twice and rests for
        // the last 333 ms.
        try {
            if (animatorSet == null) {
                val animator = ObjectAnimator.ofFloat(itemView.findViewById<TextView>(R.id.tv_go_vip), "scaleX", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f)
                animator.repeatCount = ValueAnimator.INFINITE
                animator.duration = 1000
                val animator1 = ObjectAnimator.ofFloat(itemView.findViewById<TextView>(R.id.tv_go_vip), "scaleY", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f)
                animator1.repeatCount = ValueAnimator.INFINITE
                animator1.duration = 1000
                animatorSet = AnimatorSet()
                animatorSet?.interpolator = LinearInterpolator()
                animatorSet?.playTogether(animator, animator1)
            }
            // The isRunning check keeps repeated refreshData calls from restarting the pulse
            // mid-loop.
            if (animatorSet != null && !animatorSet!!.isRunning) {
                animatorSet?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     *取消
     */
    private fun cancelAnim() {
        // Only a running set is cancelled and dropped; a set that exists but is not running is
        // kept for reuse.
        try {
            if (animatorSet != null && animatorSet!!.isRunning) {
                animatorSet?.cancel()
                animatorSet = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 倒计时
     */
    private fun startCountDownTime(time: Long) {
        // Replaces any earlier timer so only one countdown ticks per holder. Android's
        // CountDownTimer calls onFinish right away when started with zero or negative time, which
        // happens once the configured length has passed.
        try {
            if (mCountDownTimer != null) {
                mCountDownTimer!!.cancel()
            }
            mCountDownTimer = object : CountDownTimer(time, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Hours are not wrapped at 24, and each part is zero-padded to two digits:
                    // 3,725,000 ms gives hour 1, minute 62 % 60 = 2 and second 3725 % 60 = 5,
                    // passed as "01", "02", "05".
                    val hour = millisUntilFinished / (1000 * 60 * 60)
                    val minute = millisUntilFinished / (1000 * 60) % 60
                    val second = millisUntilFinished / 1000 % 60
                    itemView.findViewById<CountdownView>(R.id.view_countdown)!!.setPartialTexts(if ((hour < 10)) "0$hour" else hour.toString() + "", if ((minute < 10)) "0$minute" else minute.toString() + "", if ((second < 10)) "0$second" else second.toString() + "")
                }

                // Posts a full repaint so updateVipInfo re-evaluates the state; once the last
                // upgrade is 24 h old, the upgrade branch is no longer chosen.
                override fun onFinish() {
                    MainHandler.post(Runnable { updateVipInfo() })
                }
            }
            mCountDownTimer?.start()
        } catch (e: Exception) {
        }
    }

    /**
     * 距离到期时间还剩的天数（向上取整）
     */
    fun daysOvertime(validTime: Long): Int {
        // Non-positive timestamps return 0. Otherwise both times are cut to whole seconds and the
        // difference is rounded up to days: 1.5 days ahead gives 2, half a day past gives
        // ceil(-0.5) = 0, and 1.5 days past gives -1.
        if (validTime <= 0L) {
            return 0
        }
        try {
            val validSeconds = validTime / 1000
            val nowSeconds = System.currentTimeMillis() / 1000
            return Math.ceil((validSeconds - nowSeconds).toDouble() / 86400).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * True exactly when refreshData would show the set-default-input-method text.
     */
    private fun showSetDefaultInput(): Boolean {
        return !AppContext.isImeEnabled() || !AppContext.isImeDefault()
    }

    /**
     * Routes taps by view id; several branches recheck login and VIP state at tap time rather than
     * relying on what was last rendered.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_user_image//头像
            , R.id.tv_nick_name//用户名
            -> {
                // Starts login only when logged out; for logged-in users these taps do nothing.
                if (!LoginHelper.isLogin(AppUtil.getAppContext())) {
                    LoginHelper.startLogin(v!!.context, "", 0)
                    EventTracker.getInstance().track("50000500", "entry", "click")
                }
            }
            // Branch order matches updateVipInfo so the action fits the button text: subscription
            // management, upgrade purchase, renewal with the account's own goods ids, or the VIP
            // web page. The first purchase argument is true when the stored pay channel is ALIPAY.
            R.id.tv_go_vip -> if (isSubscribe) {
                val intent = Intent(mActivity, UnsubscribeMiYuAct::class.java)
                mActivity.startActivity(intent)
            } else if (LoginHelper.isVip() && UserManager.getVipUpgradeBean() != null && "1" == UserManager.getVipUpgradeBean()?.onoff && System.currentTimeMillis() - AccountInfoUtils.getLastUpgradeTime() < 86400000) {
                //立即升级
                EventTracker.getInstance().track("80000401", "page", "", "", "", "click")
                val upgradeHelper = VipUpgradeHelper(mActivity as BaseActivity)
                upgradeHelper.purchase("ALIPAY" == AccountInfoUtils.getPayChannel(), UserManager.getVipUpgradeBean()?.goods_ids, "grez_ljsj", null)
            } else if (LoginHelper.isVip()) {//立即续费
                EventTracker.getInstance().track("80000400", "page", "", "", "", "click")
                VipUpgradeHelper(mActivity as BaseActivity)
                        .purchase("ALIPAY" == AccountInfoUtils.getPayChannel(), AccountInfoUtils.getVipGoodsIds(), "grzx_qxf", null)
            } else {//去开通
                EventTracker.getInstance().track("80000399", "page", "", "", "", "click")
                goVip("grzx_qkt")
            }
            R.id.view_vip_bg -> {
                EventTracker.getInstance().track("80000398", "page", "", "", "", "click")
                goVip("grzx_qyjs")
            }
            R.id.iv_qixi_banner -> {
                EventTracker.getInstance().track("80000411", "page", "", "", "2", "click")
                QixiActiveMiYuAct.start(mActivity, "hd-grzx")
            }
            // Copies the mine ID for logged-in users; the toast appears only when copyText returns
            // true.
            R.id.tv_id, R.id.tv_id_copy -> {
                val hasAccount = LoginHelper.isLogin(AppUtil.getAppContext())
                val isLogin = LoginHelper.isLogin(AppUtil.getAppContext())
                val copyStr = if (hasAccount) {
                    AccountInfoUtils.getMineId(AppUtil.getContext())
                } else if (isLogin) {
                    AccountInfoUtils.getNickName(AppUtil.getAppContext())
                } else {
                    ""
                }
                if (StringUtils.copyText(mActivity, copyStr)) {
                    ToastUtils.show(AppUtil.getAppContext().getString(R.string.copy_success))
                }
            }

            R.id.mine_into_setting -> {
                // Dispatches on the text set in refreshData, so the action follows the last
                // render; text matching no entry does nothing.
                val tvButtonText = itemView.findViewById<TextView>(R.id.mine_into_setting)!!.text?.toString()
                when (tvButtonText) {
                    MINE_INTO_SETTING_TEXT[0] -> DefaultInputMethodUtil.showPicker(mActivity)// "设置默认输入法"
                    MINE_INTO_SETTING_TEXT[1] -> { // "去登录"

                        if (!LoginHelper.isLogin(AppUtil.getAppContext())) {
                            LoginHelper.startLogin(v!!.context, "", 0)
                            EventTracker.getInstance().track("50000500", "entry", "click")
                        }

                    }
                    MINE_INTO_SETTING_TEXT[2] -> { // "设置"
                        mActivity.startActivity(Intent(mActivity, MineSettingMiYuAct::class.java))
                    }
                }
            }
        }
    }

    /**
     * Opens the VIP web screen tagged with the entry source, then records the entry event.
     */
    private fun goVip(from: String) {
        WebBaseMiYuAct.start(mActivity, from)
        EventTracker.getInstance().track("50000501", "entry", "click")
    }

    private fun openWebPage(title: String, url: String) {
        // When offline, shows the network error toast and opens nothing.
        if (!NetworkUtils.isConnected(AppUtil.getAppContext())) {
            ToastUtils.show(AppUtil.getAppContext().getString(R.string.network_connect_error))
            return
        }
        WebBaseMiYuAct.startActivity(mActivity, title, url)
    }

    /**
     * Stops the countdown and pulse while the page is hidden, recording whether the pulse ran
     * before cancelAnim discards it.
     */
    override fun onPageHide() {
        mCountDownTimer?.cancel()
        animRunningOnHide = animatorSet?.isRunning == true
        cancelAnim()
    }

    override fun onPageShow() {
        // The countdown is recomputed from the last upgrade time rather than resumed, so time
        // spent hidden is counted.
        startCountDownTime(AppConstants.getCountdownMillis() - (System.currentTimeMillis() - AccountInfoUtils.getLastUpgradeTime()))
        if (animRunningOnHide) {
            startAnim()
        }
    }

    /**
     * 查询是否超级VIP是否订阅
     */
    private fun querySubscribeStatus() {
        // The callback ignores results while the activity is finishing; parse errors and request
        // failures leave isSubscribe unchanged.
        HttpManager.request(ApiUrls.SUBSCRIBE_STATUS, null, object : HttpCallback<String>() {
            override fun onSuccess(data: String?) {
                if (AppUtil.isActivityFinishing(mActivity)) return
                if (data != null) {
                    try {
                        val jsonObject = JSONObject(data)
                        // The server flag counts only for current super VIPs, and updateVipInfo
                        // runs only when the combined value differs from the cached one, so a bind
                        // with no change causes no repaint.
                        val isSubscribeNew = jsonObject.optBoolean("is_subscribe") && LoginHelper.isSuperVip()
                        if (isSubscribeNew != isSubscribe) {
                            isSubscribe = isSubscribeNew
                            updateVipInfo()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(errCode: String?, msg: String?) {
            }
        })
    }

    /**
     * 会员时长对应的称谓，按会员类型取值
     */
    private val unit = listOf("尊敬的",
            "月",
            "两个月",
            "季度",
            "半年",
            "年",
            "",
            "",
            "终身")


    /**
     * Mine页设置默认输入法 按钮 文案列表
     */
    private val MINE_INTO_SETTING_TEXT = listOf("设置默认输入法",
            "去登录",
            "设置")
}
