/*
 * Shows a menu screen with three tab views (rolling barrage, emoji, split barrage) and a back
 * button, and turns taps into launches of other activities plus click-event logs. The rolling and
 * split entries first check user-experience agreement; without it, a confirmation dialog is shown,
 * and its confirm action does the same navigation. The lifecycle callbacks pass resume, pause and
 * destroy to each tab view. A cached first-open flag makes the screen open the rolling barrage by
 * itself once. The companion function starts the screen from the shared context.
 */
package com.ralberen.keyboard.marquee.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.ImeUserExperienceDialog
import com.ralberen.biz.utils.AgreementUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.marquee.view.MainTabMiYuEmojiView
import com.ralberen.keyboard.marquee.view.MainTabRollingMiYuBarrageView
import com.ralberen.keyboard.marquee.view.MainTabSplitMiYuBarrageView
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

class MarqueeMainMiYuAct : BaseActivity(), View.OnClickListener {

    /**
     * Holds one dialog that is reused while the requested type equals mTipsType.
     */
    private var mImeCollectLogTipsDialog: ImeUserExperienceDialog? = null
    private var mTipsType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marquee_main)
        findViewById<MainTabRollingMiYuBarrageView>(R.id.rolling_main_tab).apply {

            setOnClickListener(this@MarqueeMainMiYuAct)
        }

        findViewById<MainTabMiYuEmojiView>(R.id.marquee_emoji_tab).setOnClickListener(this@MarqueeMainMiYuAct)
        findViewById<MainTabSplitMiYuBarrageView>(R.id.marquee_split_banner).setOnClickListener(this@MarqueeMainMiYuAct)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this@MarqueeMainMiYuAct)
        // on first open go straight to the rolling barrage
        if (CacheHelper.getBoolean(ContextUtils.getAppContext(), "Business_marquee_first_open", true)) {
            goRolling()
            // The flag's default is true, so a missing key counts as a first open. Saving false
            // here means later creations skip the automatic launch. This automatic launch uploads
            // no click log.
            CacheHelper.putBoolean(ContextUtils.getAppContext(), "Business_marquee_first_open", false)
        }
    }


    /**
     * type 4 滚动弹幕
     * type 5 分屏弹幕
     */
    private fun showTips(type: String) {
        // A new dialog is built only when none exists or the type has changed. For example,
        // tapping split ("5") after rolling ("4") replaces the dialog, while repeated taps on the
        // same tab reuse it.
        if (mImeCollectLogTipsDialog == null || mTipsType != type) {
            val dialog = ImeUserExperienceDialog(this, type)
            dialog.confirmClickListener = {
                when (type) {
                    "5" -> goSplitBarrageActivity()
                    "4" -> {
                        goRolling();uploadClickLog("50000002")
                    }
                }
            }
            mImeCollectLogTipsDialog = dialog
            mTipsType = type
        }
        // The branch above assigns the dialog whenever it was null, so it is set here.
        mImeCollectLogTipsDialog!!.show()
    }

    companion object {
        fun toLed() {
            // The new-task flag lets startActivity work when the context is not an Activity.
            Intent(ContextUtils.getContext(), MarqueeMainMiYuAct::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ContextUtils.getContext().startActivity(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MainTabRollingMiYuBarrageView>(R.id.rolling_main_tab).onResume()
        findViewById<MainTabMiYuEmojiView>(R.id.marquee_emoji_tab).onResume()
        findViewById<MainTabSplitMiYuBarrageView>(R.id.marquee_split_banner).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MainTabRollingMiYuBarrageView>(R.id.rolling_main_tab).onPause()
        // Pausing calls pauseAnim on the emoji and split views but onPause on the rolling view.
        // Resuming calls onResume on all three.
        findViewById<MainTabMiYuEmojiView>(R.id.marquee_emoji_tab).pauseAnim()
        findViewById<MainTabSplitMiYuBarrageView>(R.id.marquee_split_banner).pauseAnim()
    }

    override fun onDestroy() {
        findViewById<MainTabRollingMiYuBarrageView>(R.id.rolling_main_tab).destroy()
        findViewById<MainTabMiYuEmojiView>(R.id.marquee_emoji_tab).destroy()
        findViewById<MainTabSplitMiYuBarrageView>(R.id.marquee_split_banner).destroy()
        // The dialog is still null if showTips was never called. A visible dialog is dismissed
        // before the activity goes away.
        if (null != mImeCollectLogTipsDialog && mImeCollectLogTipsDialog!!.isShowing) {
            mImeCollectLogTipsDialog!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {

            R.id.iv_back -> finish()

            R.id.marquee_split_banner -> {
                if (AgreementUtils.isUserExperienceAgreed()) {
                    goSplitBarrageActivity()
                } else {
                    showTips("5")
                }
            }
            R.id.rolling_main_tab -> {
                if (AgreementUtils.isUserExperienceAgreed()) {
                    goRolling();uploadClickLog("50000002")
                } else {
                    showTips("4")
                }
            }

            // The emoji tab opens without any agreement check.
            R.id.marquee_emoji_tab -> {
                startActivity(Intent(this@MarqueeMainMiYuAct, MarqueeEmojiMiYuAct::class.java))
                uploadClickLog("50000004")
            }
        }
    }


    /**
     * This method logs "50000003" itself, so a direct tap and a dialog confirm both log it. The
     * rolling entry logs "50000002" at its call sites instead.
     */
    private fun goSplitBarrageActivity() {
        startActivity(Intent(this, SplitBarrageMiYuAct::class.java))
        uploadClickLog("50000003")
    }

    private fun goRolling() {
        startActivity(Intent(this, RollingBarrageMiYuAct::class.java))
    }

    private fun uploadClickLog(actentryId: String) {
        EventTracker.getInstance().track(actentryId, "entry", "click")
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }
}
