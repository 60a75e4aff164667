/*
 * Shows a guide screen whose ViewPager holds one fragment, picked by
 * UserManager.isBulletV2Enabled, and logs tracking events as it goes. The companion's checkStart
 * either opens this screen or calls the caller's OnCallListener instead. It sets IS_SHOW_GUIDE, so
 * repeat requests are ignored until onDestroy clears it. While the screen is open,
 * SystemKeyObserver callbacks go through LauncherJumpActivityUtil into checkRetainDialog. That
 * method uses needShow and a one-shot cache flag to decide whether to open
 * PhraseBulletRetainMiYuAct, and a result from that screen can move the pager or finish this one.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.CommonFragmentAdapter
import com.ralberen.keyboard.broadcastreceiver.SystemKeyObserver
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.keyboard.bulletphrase.BasePhraseBullet
import com.ralberen.keyboard.keyboard.bulletphrase.activity.PhraseBulletRetainMiYuAct
import com.ralberen.keyboard.view.card.BezierViewPager
import com.ralberen.biz.utils.LauncherJumpActivityUtil
import com.cyralin.llibrary.manager.EncryptManager
import com.cyralin.llibrary.utils.LApplication
import com.cyralin.llibrary.utils.cache.CacheHelper
import kotlinx.android.synthetic.main.activity_phrasebullet_guide.*

class PhraseBulletGuideMiYuAct : BaseActivity() {

    // Its count is used as the page count, but the null fallback differs by caller: 0 in
    // onPageSelected and nextPage's tracking check, 1 in needShow, onActivityResult and nextPage's
    // upper bound.
    private var commonFragmentAdapter: CommonFragmentAdapter? = null

    // Chosen in initView; its isPaying() picks the tracking code and the retain source in
    // checkRetainDialog.
    private var bulletFragment: BasePhraseBullet? = null

    private var systemKeyObserver: SystemKeyObserver? = null

    // 是否点击HOME键了
    var isHomeKey: Boolean = false

    // setContentView must run before initView because view_pager is looked up from this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrasebullet_guide)
        initView()
        systemKeyBroadcastRegister()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent gives null for type, which matches neither constant, so nothing is posted.
        val type = intent?.getIntExtra(TYPE_NOTICE, 0)
        val isTouch = intent?.getBooleanExtra(TYPE_NOTICE_TOUCH, false)
        if (type == TYPE_NOTICE_VIP) {
            // Event 53 carries the touch flag; event 54 below carries no payload.
            EventBroadcaster.getInstance().postEvent(53, isTouch)
        } else if (type == TYPE_NOTICE_AD) {
            EventBroadcaster.getInstance().postEvent(54)
        }
    }

    fun initView() {
        val fragments: MutableList<Fragment> = mutableListOf()
        commonFragmentAdapter = CommonFragmentAdapter(supportFragmentManager)
        bulletFragment = if (UserManager.isBulletV2Enabled()) {
            PhraseBulletGuideThreeBV2MiYuFragment.newInstance()
        } else {
            PhraseBulletGuideThreeBMiYuFragment.newInstance()
        }
        // Only one fragment is added, so the count is 1 and the last index is 0, making page 0
        // both first and last.
        fragments.add(bulletFragment!!.getFragment())

        commonFragmentAdapter?.setFragments(fragments)
        // Keeps every page alive off screen, since the limit equals the page count.
        view_pager?.offscreenPageLimit = fragments.size
        view_pager?.adapter = commonFragmentAdapter

        // 埋点: 进入百宝箱引导页展示：3B引导页第一张页面展示
        EventTracker.getInstance().track(
            "80000199", "page", "", "", "", "show"
        )

        view_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // With the single page, lastPosition is 0, so the last-page branch wins and the
                // else-if for position 0 is not reached.
                val lastPosition = (commonFragmentAdapter?.count ?: 0) - 1
                if (position == lastPosition) {
                    // 埋点: 进入影片百宝箱展示
                    EventTracker.getInstance().track(
                        "80000227", "page", "", "2", "", "show"
                    )
                    // Touch is turned off once the last page is selected, and nothing here turns
                    // it back on; nextPage and onActivityResult still set the page in code.
                    view_pager?.setTouchable(false)
                } else if (position == 0) {
                    // 埋点: 进入百宝箱引导页展示：3B引导页第一张页面展示
                    EventTracker.getInstance().track(
                        "80000199", "page", "", "", "", "show"
                    )
                }
            }
        })

        // Code "25" marks the guide built; checkStart logs "20" to "24" for the steps before it.
        EventTracker.getInstance().track(
            "80000362", "page", "", "", "25", "click"
        )
    }

    private fun systemKeyBroadcastRegister() {
        systemKeyObserver = SystemKeyObserver(this)
        systemKeyObserver?.addListener(object: SystemKeyObserver.HomeKeyListener{
            override fun onHomeKey() {
                // Both callbacks do nothing unless needShow holds: the user is not VIP, the retain
                // flag is unused, and the pager is on the last page.
                if (!needShow()) return
                LauncherJumpActivityUtil.launch(
                    this@PhraseBulletGuideMiYuAct,
                    object : LauncherJumpActivityUtil.LaunchCallback {
                        override fun call(context: Context?) {
                            // checkRetainDialog checks needShow again when the launcher callback
                            // runs.
                            checkRetainDialog()
                        }
                    })

            }

            override fun onRecentKey() {
                if (!needShow()) return
                LauncherJumpActivityUtil.launch(
                    this@PhraseBulletGuideMiYuAct,
                    object : LauncherJumpActivityUtil.LaunchCallback {
                        override fun call(context: Context?) {
                            checkRetainDialog()
                        }
                    })

            }
        })

        val homeFilter = IntentFilter()
        // Both actions are decoded at runtime by EncryptManager.nativeBase64Decrypt, and the
        // observer only receives broadcasts that match this filter.
        homeFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"))
        homeFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68CWz="))
        systemKeyObserver?.registerReceiver(homeFilter)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // For non-VIP users the Back key returns false without calling super, so the default back
        // handling in super.onKeyDown is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && LoginHelper.isVip().not()) return false
        return super.onKeyDown(keyCode, event)
    }

    fun needShow(): Boolean {
        if (LoginHelper.isVip()) return false
        if (CacheHelper.getProcessBoolean(
                LApplication.getContext(),
                "Business_phrase_bullet_retain_first", true).not()) return false
        // With count 1 the target index is 0; a null adapter falls back to 1 and also gives 0.
        return view_pager.currentItem == (commonFragmentAdapter?.count?:1)-1
    }

    fun checkRetainDialog() {
        if (!needShow()) return
        // The flag is cleared before the config check below, so the retain path is used up even
        // when that check returns early.
        CacheHelper.putProcessBoolean(
            LApplication.getContext(),
            "Business_phrase_bullet_retain_first", false)

        // It continues only when not paying and AppConfig.isVipEnabled(), or when paying and
        // AppConfig.isVipFreeEnabled(); a null fragment counts as not paying.
        if (!(bulletFragment?.isPaying() != true && AppConfig.isVipEnabled()) && !(bulletFragment?.isPaying() == true && AppConfig.isVipFreeEnabled())) return
        // Code "6" is logged for the paying path (FROM_GUIDE_PAY) and "5" otherwise
        // (FROM_GUIDE_PAGE_2).
        EventTracker.getInstance().track(
            "80000358", "page",
            "", "", (if (bulletFragment?.isPaying() == true) "6" else "5"), "click")
        PhraseBulletRetainMiYuAct.checkStart(this@PhraseBulletGuideMiYuAct,
            if (bulletFragment?.isPaying() == true) PhraseBulletRetainMiYuAct.FROM_GUIDE_PAY else PhraseBulletRetainMiYuAct.FROM_GUIDE_PAGE_2)
    }

    companion object {

        const val TYPE_NOTICE_VIP = 1;
        const val TYPE_NOTICE_AD = 2;
        private const val TYPE_NOTICE_TOUCH = "TYPE_NOTICE_TOUCH"
        const val TYPE_NOTICE = "TYPE_NOTICE" // the key of the type of notice

        /**
         * A process-wide guard set by checkStart just before starting this activity and cleared in
         * onDestroy.
         */
        var IS_SHOW_GUIDE: Boolean = false // 影片百宝箱引导页界面是否已经被开启

        /**
         * The notice and touch extras are read only in onNewIntent, not in onCreate.
         */
        fun start(activity: Activity, notice: Int, isTouch: Boolean) {
            val target = PhraseBulletGuideMiYuAct::class.java
            val intent = Intent(activity, target)
            intent.putExtra(TYPE_NOTICE, notice)
            intent.putExtra(TYPE_NOTICE_TOUCH, isTouch)
            activity.startActivity(intent)
        }

        fun checkStart(context: Context?, onCallListener: OnCallListener?) {
            // 埋点: 请求打开影片百宝箱
            EventTracker.getInstance().track(
                "80000362", "page", "", "", "20", "click"
            )
            // While a guide is open it returns with code "21" and does not call onCallListener.
            if (IS_SHOW_GUIDE) {
                EventTracker.getInstance().track(
                    "80000362", "page", "", "", "21", "click"
                )
                return
            }
            // Example: type "1" with isFreeUser and isVipUser both false skips the guide and calls
            // onCall. Type "1" with isVipUser true goes on to the checks below, and type "2" skips
            // unless isFreeUser is true.
            if (UserManager.getUserType() != "0"
                && AppConstants.userFlags.isFreeUser.not()
                && (UserManager.getUserType() == "2" || AppConstants.userFlags.isVipUser.not())) {
                onCallListener?.onCall()
                return
            }
            // Read then cleared, so only the first call passes true to shouldShowGuide.
            var isFirst = CacheHelper.getProcessBoolean(LApplication.getContext(), "Business_phrase_bullet_guide_first", true)
            if(isFirst){
                CacheHelper.putProcessBoolean(LApplication.getContext(), "Business_phrase_bullet_guide_first", false)
            }
            val isOpenGuide = AppConfig.FeatureFlags.shouldShowGuide(isFirst)
            if (isOpenGuide.not()) {
                onCallListener?.onCall()
                // 埋点: ==========guide_close
                EventTracker.getInstance().track(
                    "80000362", "page", "", "", "22", "click"
                )
                return
            }

            // The free-gift flag is single use: it is reset, the listener runs, and no guide is
            // shown.
            if (CacheHelper.getProcessBoolean(LApplication.getContext(), "Business_phrase_free_gift_is_configure", false)) {
                CacheHelper.putProcessBoolean(LApplication.getContext(), "Business_phrase_free_gift_is_configure", false)
                onCallListener?.onCall()
                // 埋点: ==========2:领取赠送
                EventTracker.getInstance().track(
                    "80000362", "page", "", "", "23", "click"
                )
                return
            }

            val intent = Intent(context, PhraseBulletGuideMiYuAct::class.java)
            if (context is Activity) {
                // do nothing is ok
            } else {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            IS_SHOW_GUIDE = true
            // 埋点: ==========3:引导页展示
            EventTracker.getInstance().track(
                "80000362", "page", "", "", "24", "click"
            )
            context?.startActivity(intent)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unregisters the observer and clears the guard so checkStart can open the guide
            // again; any exception is ignored.
            systemKeyObserver?.unregister()
            IS_SHOW_GUIDE = false
        }catch (ex: Exception){

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 20 is handled: "from" 1 or 2 jumps to the last page, 3 calls
        // finishSelf, and null data gives a null "from" that matches neither.
        if (resultCode == 20) {
            val from = data?.getIntExtra("from", 0)
            if (from == 1 || from == 2) {
                view_pager?.currentItem = (commonFragmentAdapter?.count ?: 1) - 1
            } else if (from == 3) {
                finishSelf()
            }
        }
    }

    override fun isNeedAds(): Boolean {
        return false
    }

    fun nextPage() {
        // The first-page click is tracked only when the pager is on index 0 and the adapter has
        // pages.
        if (view_pager?.currentItem == 0 && (commonFragmentAdapter?.count ?: 0) > 0) {
            // 埋点: 进入百宝箱引导页点击：点击第1页的下一步按钮
            EventTracker.getInstance().track(
                "80000199", "page", "", "", "", "click"
            )
        }
        // Asks for the current index plus one, passed to MathUtils.clamp with bounds 0 and count
        // minus 1; with the single page both bounds are 0.
        view_pager?.setCurrentItem(
            MathUtils.clamp(
                (view_pager?.currentItem ?: 0)+1,
                0, (commonFragmentAdapter?.count ?: 1) - 1
            )
        )
    }

    interface OnPageListener{
        fun close()
    }

    // checkStart calls this whenever it decides not to open the guide, except when IS_SHOW_GUIDE
    // is already set.
    interface OnCallListener {
        fun onCall()
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }
}
