/*
 * Offers to search text the user has just copied by showing a dialog over the top activity.
 * checkShow checks a feature flag and a cached guide value, then posts a LoopRun on the main
 * handler with a one-second delay. LoopRun polls the clipboard, skips text already offered, picks
 * a dialog state from the user's membership and a cached overrun flag, and builds and shows the
 * dialog through Builder. The companion fields sLoopRun and sBuilder are shared by these steps:
 * every exit of LoopRun.run clears sLoopRun, and the dismiss listener clears sBuilder. Builder
 * expects setState and setContent, then create, then show.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.dialog

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.ralberen.biz.utils.BizUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.PhraseSearchMiYuAct
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.util.MainHandler
import com.cyralin.image.visi
import com.cyralin.llibrary.utils.ActivityStackUtils
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

/**
 * Both constructors are private, so instances come only from Builder.create.
 */
class PhraseBulletSearchDialog : Dialog {

    private constructor(context: Context, theme: Int) : super(context, theme)

    private constructor(context: Context) : super(context)

    companion object {

        // These three values are the states passed to Builder.setState; updateUI picks texts,
        // colours and the tracking id from them.
        const val STATE_UNCONFIRMED = 1//未确认
        const val STATE_CONFIRMED = 2//搜索次数未超限
        const val STATE_MEMBER_LOCKED = 3//会员解锁

        // sLoopRun holds the pending runnable so a later checkShow can cancel it; sBuilder holds
        // the dialog on screen so a second one is not stacked on it.
        var sLoopRun: LoopRun? = null
        var sBuilder: Builder? = null

        fun checkShow() {
            if (!BizUtils.isFeatureEnabled()) {
                return
            }
            // With no activity on the stack there is nothing to attach the dialog to, so nothing
            // is scheduled.
            val currentActivity = ActivityStackUtils.getTopActivity() ?: return

            sBuilder?.let {
                if (it.isShowing()) return
            }
            val doorType = CacheHelper.getProcessInt(
                AppUtils.getAppContext(),
                "Business_phrase_guide_first_step",
                0
            )
            // A cached value of 0, including when the key was never written, stops the check
            // before any clipboard work.
            if (doorType == 0) return

            // Any pending run is removed before a new one is posted, so repeated calls leave at
            // most one runnable queued.
            sLoopRun?.let {
                MainHandler.getHandler().removeCallbacks(it)
            }
            sLoopRun = LoopRun(currentActivity)
            MainHandler.getHandler().postDelayed(sLoopRun, 1000)
        }

    }

    /**
     * Runs on the main handler and keeps the activity it was created with; it reposts itself while
     * the clipboard is empty.
     */
    class LoopRun(var topActivity: Activity) : Runnable {
        /**
         * tryNum rises once per empty check and the run stops once it passes MAX_TRY_NUM. With
         * checks one second apart starting one second after checkShow, the sixth empty check
         * (tryNum = 6) gives up, about six seconds in.
         */
        val MAX_TRY_NUM = 5
        var tryNum = 0

        override fun run() {
            // A finishing or destroyed activity cannot host a dialog, so the run ends without
            // reposting.
            if (topActivity.isFinishing || topActivity.isDestroyed) {
                sLoopRun = null
                return
            }

            sBuilder?.let {
                if (it.isShowing()) {
                    sLoopRun = null
                    return
                }
            }


            val clipboardManager =
                topActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // An empty clipboard counts as a try and is checked again after one second; only this
            // branch reschedules.
            if (!clipboardManager.hasPrimaryClip()) {
                tryNum++
                if (tryNum > MAX_TRY_NUM) {
                    sLoopRun = null
                    return
                }
                MainHandler.getHandler().postDelayed(this, 1000)
                return
            }
            val clipboardText = AppUtils.getClipboardText()
            val cacheClipboardText = CacheHelper.getProcessString(
                AppUtils.getContext(),
                "Business_phrase_search_clipboard",
                null
            )
            // Empty text, or text equal to the last offered value cached in process, ends the run,
            // so the same copy is never offered twice.
            if (clipboardText.isNullOrEmpty()
                || cacheClipboardText == clipboardText
            ) {
                sLoopRun = null
                return
            }


            // The text is cached before the dialog is built, so it counts as offered even if the
            // dialog is closed at once.
            CacheHelper.putProcessString(
                AppUtils.getAppContext(),
                "Business_phrase_search_clipboard",
                clipboardText
            )


            // Super VIP users get STATE_UNCONFIRMED. Other users get STATE_MEMBER_LOCKED when the
            // cached overrun flag is true and STATE_CONFIRMED otherwise; a missing flag reads as
            // false.
            if (LoginHelper.isSuperVip()) {
                sBuilder = Builder(topActivity)
                    .setState(STATE_UNCONFIRMED)
                    .setContent(clipboardText)
            } else {
                val numberOverrun = CacheHelper.getProcessBoolean(
                    AppUtils.getAppContext(),
                    "Main_phrase_search_number_overrun",
                    false
                )
                sBuilder = Builder(topActivity)
                    .setState(if (numberOverrun) STATE_MEMBER_LOCKED else STATE_CONFIRMED)
                    .setContent(clipboardText)
            }
            // Clearing sBuilder on dismiss lets the next checkShow or run show a new dialog.
            sBuilder?.setOnDismissListener(DialogInterface.OnDismissListener { sBuilder = null })
            sBuilder?.create()
                ?.show()
            sLoopRun = null
        }

    }


    /**
     * Builds the dialog and handles its two buttons; it is also the click listener for both.
     */
    class Builder(private val context: Activity) : View.OnClickListener {
        private var rootLayout: View? = null
        private var dialog: PhraseBulletSearchDialog? = null
        private var lifecycleObserver: LifecycleObserver? = null

        private var onDismissListener: DialogInterface.OnDismissListener? = null

        private var ivMemberLock: ImageView? = null
        private var tvSearchContent: TextView? = null
        private var tvDesc: TextView? = null
        private var tvGo: TextView? = null
        private var ivClose: ImageView? = null

        /**
         * Until the setters run, content is empty and state is STATE_MEMBER_LOCKED.
         */
        private var content = ""
        private var state = STATE_MEMBER_LOCKED

        /**
         * Passed to EventTracker on show and on clicks; updateUI replaces it for each state.
         */
        var actentryId = "80000237"

        /**
         * Creates the dialog, the view, the window layout and the lifecycle hook, then fills the
         * views from the current state and content. The setters must be called before this,
         * because initView and initData read the values only here.
         */
        fun create(): Builder {
            dialog = PhraseBulletSearchDialog(
                context,
                R.style.WeslyDialog
            )
            rootLayout =
                LayoutInflater.from(context).inflate(
                    R.layout.dialog_phrase_bullet_search, null
                )

            // The content and the window are both given the full screen width, so the dialog spans
            // the screen and is only as tall as its content.
            val screenWidth = ScreenUtils.getScreenWidth()
            val lp = ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.setContentView(rootLayout, lp)
            dialog?.window?.setGravity(
                Gravity.CENTER
            )
            dialog?.window?.setLayout(
                screenWidth,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // Back press and outside taps do not close it; only the close button, the action
            // button or the owning activity's destroy do.
            dialog?.setCancelable(false)
            // Calls the caller's listener first, then drops the dialog and the lifecycle observer.
            dialog?.setOnDismissListener { dialog ->
                onDismissListener?.onDismiss(dialog)
                dispose()
            }
            // When the host activity is destroyed, the dialog is dismissed so it does not outlive
            // its window.
            lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dismiss()
                    dialog = null
                }
            }
            // The observer is added only when the activity is a FragmentActivity; other activities
            // get no destroy hook.
            lifecycleObserver?.let {
                (context as? android.support.v4.app.FragmentActivity)?.lifecycle?.addObserver(
                    it
                )
            }

            initView()
            initData()
            return this
        }

        /**
         * Finds the views, wires both buttons to onClick and applies the state set before create.
         */
        private fun initView() {
            ivMemberLock = rootLayout?.findViewById(R.id.iv_member_lock)
            tvDesc = rootLayout?.findViewById(R.id.tv_desc)
            tvGo = rootLayout?.findViewById(R.id.tv_go)
            ivClose = rootLayout?.findViewById(R.id.iv_close)
            tvSearchContent = rootLayout?.findViewById(R.id.tv_search_content)


            tvGo?.setOnClickListener(this)
            ivClose?.setOnClickListener(this)

            updateUI(state)
        }

        /**
         * The copied text is shown only when the host is a BaseActivity.
         */
        private fun initData() {
            if (context !is BaseActivity) return
            tvSearchContent?.text = content
        }

        /**
         * Stores the state because onClick reads it to choose the action.
         */
        private fun updateUI(state: Int) {
            this.state = state

            when (state) {
                STATE_UNCONFIRMED -> {
                    actentryId = ""

                    ivMemberLock?.visi(false)
                    tvDesc?.text = "请先确认ta说的话"
                    tvSearchContent?.setTextColor(ResourceUtils.getColor(R.color.color_333333))
                    tvGo?.background = ContextUtils.getDrawable(R.drawable.shape_phrase_search_dialog_gosearch_btn)
                    tvGo?.text = "确认搜索"
                    tvGo?.setTextColor(ResourceUtils.getColor(R.color.white))
                }
                STATE_CONFIRMED -> {
                    actentryId = ""

                    ivMemberLock?.visi(false)
                    tvDesc?.text = "请确认ta说的话，解锁\n会员专属权益，海量话术无限搜索"
                    tvSearchContent?.setTextColor(ResourceUtils.getColor(R.color.color_333333))
                    tvGo?.background = ContextUtils.getDrawable(R.drawable.shape_phrase_search_dialog_gosearch_btn)
                    tvGo?.text = "确认搜索"
                    tvGo?.setTextColor(ResourceUtils.getColor(R.color.white))
                }
                STATE_MEMBER_LOCKED -> {
                    actentryId = "80000237"

                    ivMemberLock?.visi(true)
                    tvDesc?.text = "请确认ta说的话，解锁\n会员专属权益，海量话术无限搜索"
                    tvSearchContent?.setTextColor(ResourceUtils.getColor(R.color.color_AAAAAA))
                    tvGo?.background = ContextUtils.getDrawable(R.drawable.shape_phrase_search_dialog_unlock_btn)
                    tvGo?.text = "解锁会员"
                    tvGo?.setTextColor(ResourceUtils.getColor(R.color.color_FFCE8C))
                }
            }
        }

        /**
         * Each click is tracked with the id of the current state before acting, and both branches
         * close the dialog afterwards.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.iv_close -> {
                    EventTracker.getInstance()
                        .track(actentryId, "entry", "close")
                    dismiss()
                }
                R.id.tv_go -> {
                    EventTracker.getInstance().track(actentryId, "entry", "click")

                    // The locked state opens the web page with "JQB" instead of searching.
                    if (state == STATE_MEMBER_LOCKED) {
                        WebBaseMiYuAct.start(context, "JQB")
                        dismiss()
                    } else {
                        //先关闭已打开的搜索页面，再打开新的搜索页面
                        val activity = ActivityStackUtils.getTopActivity()
                        // A search page already on top is finished first, so the new search does
                        // not stack on the old one.
                        if (activity is PhraseSearchMiYuAct) activity.finishSelf()
                        PhraseSearchMiYuAct.start(context, mSearchContent = content)
                        dismiss()
                    }
                }
            }
        }

        /**
         * This listener runs from the dialog's own dismiss handler set in create, so it must be
         * set before create.
         */
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = listener
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setState(state: Int): Builder {
            this.state = state
            return this
        }


        /**
         * Exceptions from removing the observer are caught and printed, so a dismiss never throws
         * from here.
         */
        private fun dispose() {
            try {
                dialog = null
                lifecycleObserver?.let {
                    (context as? android.support.v4.app.FragmentActivity)?.lifecycle?.removeObserver(
                        it
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Exceptions from dismissing, for example when the window is already gone, are caught and
         * printed.
         */
        fun dismiss() {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Drops the dialog even if the dismiss handler did not run.
         */
        fun release() {
            dismiss()
            dialog = null
        }

        /**
         * False before create and after dispose, because dialog is null then.
         */
        fun isShowing() = dialog?.isShowing == true

        /**
         * The isShowing check keeps a second call from tracking another show event or showing the
         * dialog again.
         */
        fun show() {
            try {
                if (!isShowing()) {
                    EventTracker.getInstance().track(actentryId, "page", "show")
                    this.dialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
