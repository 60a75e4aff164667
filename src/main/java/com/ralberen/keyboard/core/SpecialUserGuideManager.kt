/*
 * Shows a GIF guide once per process in a small overlay window attached to the keyboard's
 * candidate view, and closes it again. The guide data, a GIF url and a type, comes from a server
 * request in downloadGif. showSpecialUserGuide opens the window only when that GIF is already
 * cached and otherwise starts the request. Opening goes through postShowGuideCheck to
 * showGuideWindow on the main thread, which adds the window, marks the guide shown and hands off
 * to postRemoveView to load the GIF and schedule the close. removeRemindView closes the window for
 * the timer, the close button and keyboard show changes, and it frees the GIF, deletes its cache
 * entry and notifies the server.
 */
package com.ralberen.keyboard.core

import com.ralberen.biz.utils.ParamsHelper
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.ralberen.biz.bean.SpecialUserGuideBean
import com.ralberen.biz.utils.BizUtils
import com.ralberen.keyboard.AppContext
import com.ralberen.keyboard.CandidateViewTopContainer
import com.ralberen.keyboard.R
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.GifCache
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Keeps all guide state in mutable fields of one process-wide object, which are written both on
 * the main thread and from BackgroundExecutor tasks.
 */
object SpecialUserGuideManager { // 特殊用户引导管理类
    // webGif链接地址
    private var mShowingUrl: String? = null
    // 显示View
    private var mShowingLayout: View? = null
    // 是否展示过，杀死进程后重置
    private var mHasShownGuide = false

    fun getHasShowGuide(): Boolean { // 是否展示过
        return mHasShownGuide
    }

    /**
     * Stores the flag in memory, where getHasShowGuide reads it, and also in CacheHelper under a
     * fixed key.
     */
    fun setHasShowGuide(hasShowGuide: Boolean) {
        mHasShownGuide = hasShowGuide
        CacheHelper.putBoolean(
            AppUtils.getContext(),
            "Main_special_user_guide_has_shown",
            hasShowGuide
        )
    }

    private var mShowingView: GifImageView? = null // gifView
    private var mCloseView: View? = null
    private var mGifDrawable: GifDrawable? = null
    /**
     * Starts from the application context; showGuideWindow replaces it with the candidate view's
     * one before adding the window, and removeRemindView removes through whichever is current.
     */
    private var mWindowManager: WindowManager? =
        AppUtils.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager // WindowManager
    /**
     * Guide type from the server response. Type 1 turns off tracking, type 2 selects the second
     * event id, and any other value, including null, selects the first.
     */
    private var mShowingType: Int? = null

    /**
     * showGuideWindow opens the window only while this is true.
     */
    private var mKeyboardShow = false

    /**
     * Any change of keyboard visibility, whether showing or hiding, closes an open guide.
     */
    fun onKeyboardShowChanged(keyboardShow: Boolean, view: CandidateViewTopContainer?) {
        mKeyboardShow = keyboardShow
        removeRemindView()
    }

    // 显示引导
    fun showSpecialUserGuide(view: CandidateViewTopContainer?) {
        try {
            // Needs a non-null view and portrait orientation; in landscape nothing happens.
            if (view != null && !ScreenUtils.isLandscape(AppUtils.getContext())) {
                // Stops if the guide feature is disabled or this process has already shown the
                // guide.
                if (!BizUtils.isGuideEnabled(AppUtils.getApplication()) || getHasShowGuide()) {
                    return
                }
                // A cached GIF for the last received url lets the window open now; otherwise only
                // the guide data is requested and nothing is shown on this call.
                if (hasLocalGif()) {
                    postShowGuideCheck(view)
                } else {
                    downloadGif()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeRemindView() {
        try {
            // With no open window there is nothing to remove, release or report.
            if (mShowingLayout == null || mShowingView == null) {
                return
            }
            // Removes the window synchronously, so it is gone before its GIF is recycled on the
            // next line.
            mWindowManager?.removeViewImmediate(mShowingLayout)
            releaseGifResources()
            notifyClearShow()
            // 类型1不上报
            if (mShowingType != 1) {
                if (mShowingType != 2) {
                    EventTracker.getInstance().track(
                        "30000958",
                        "page",
                        "yindao",
                        "",
                        "",
                        "close"
                    )
                } else {
                    EventTracker.getInstance().track(
                        "30000959",
                        "page",
                        "yindao",
                        "",
                        "",
                        "close"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared even when a step above threw, so a later showGuideWindow is not stopped by its
        // mShowingView check.
        mShowingLayout = null
        mShowingView = null
    }

    private fun showGuideWindow(view: CandidateViewTopContainer?) {
        // Does nothing unless onKeyboardShowChanged last reported the keyboard as shown.
        if (!mKeyboardShow) {
            return
        }
        // A guide window is already open.
        if (mShowingView != null) {
            return
        }

        // Runs on the candidate view's message queue, where its windowToken is read for the new
        // window.
        view?.post(
            Runnable {
                try {
                    mWindowManager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager // WindowManager
                    val wmParams = WindowManager.LayoutParams()
                    // An attached-dialog window uses the parent's token. With these flags it sits
                    // over the keyboard without taking focus, and touches outside it pass through.
                    wmParams.token = view.windowToken
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                    wmParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
                    wmParams.format = PixelFormat.RGBA_8888
                    wmParams.gravity = Gravity.LEFT or Gravity.TOP
                    // Size is fixed at 310 by 270 dp, and x centres it. For example, on a 1080 px
                    // screen at density 3 the width is 930 px, so x = (1080 - 930) / 2 = 75, while
                    // y is a fixed 100 px.
                    val w = ScreenUtils.dpToPx(310f).toInt()
                    val h = ScreenUtils.dpToPx(270f).toInt()
                    wmParams.width = w
                    wmParams.height = h
                    wmParams.y = 100
                    wmParams.x = (AppContext.screenWidth - wmParams.width) / 2

                    mShowingLayout = LayoutInflater.from(view.context).inflate(R.layout.guide_keyboard_special_user, null)
                    mShowingView = mShowingLayout!!.findViewById<View>(R.id.anim_view) as GifImageView
                    mCloseView = mShowingLayout!!.findViewById(R.id.close)
                    mCloseView!!.setOnClickListener(mActiveClickListener)
                    mWindowManager!!.addView(mShowingLayout, wmParams)
                    // The window is added first; postRemoveView then loads the GIF into it and
                    // schedules the automatic close.
                    postRemoveView()
                    setHasShowGuide(true) //设置为true，再次弹起不再出现
                    // 类型1不上报
                    if (mShowingType != 1) {
                        if (mShowingType != 2) {
                            EventTracker.getInstance().track(
                                "30000958",
                                "page",
                                "yindao",
                                "",
                                "",
                                "show"
                            )
                        } else {
                            EventTracker.getInstance().track(
                                "30000959",
                                "page",
                                "yindao",
                                "",
                                "",
                                "show"
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * Handles the close button; unlike the other paths, an exception here is also sent to
     * BugTagsManager.
     */
    private val mActiveClickListener = View.OnClickListener {
        try {
            removeRemindView()
        } catch (e: Exception) {
            e.printStackTrace()
            BugTagsManager.getInstance().sendException(e)
        }
    }

    private fun postShowGuideCheck(view: CandidateViewTopContainer) {
        // Posts to the main looper so showGuideWindow runs on the UI thread.
        AppUtils.getMainHandler().post { showGuideWindow(view) }
    }

    private fun downloadGif() {
        // Builds the request from a copy of the common parameters.
        val params = HashMap<String, String?>(ParamsHelper.getCommonParams())
        ApiClient.subscribeOnIo(
            ApiClient.createServiceWithFlag(ApiService::class.java, true).requestGuide(
                ApiUrls.SPECIAL_USER_GUIDE,
                params
            ),
            object : ApiClient.ResultCallback<SpecialUserGuideBean> {
                // Saves url and type for a later showSpecialUserGuide call. A null bean or null
                // data keeps the previous values, and errors are ignored.
                override fun response(bean: SpecialUserGuideBean?) {
                    if (bean != null && bean.getData() != null) {
                        mShowingUrl = bean.getData().getImg()
                        mShowingType = bean.getData().getType()
                        if (!StringUtils.isEmpty(mShowingUrl)) {
                            // Calls GifCache.clearGif off the main thread, and only for a
                            // non-empty url.
                            BackgroundExecutor.getInstance().execute { GifCache.clearGif(mShowingUrl) }
                        }
                    }
                }

                override fun errCode(code: String) {}
            })
    }

    /**
     * 引导页面关闭通知接口
     */
    private fun notifyClearShow() {
        // Tells the server the guide was closed; both the result and any error code are ignored.
        val params = HashMap<String, String?>(ParamsHelper.getCommonParams())
        ApiClient.subscribeOnIo(
            ApiClient.createServiceWithFlag(ApiService::class.java, true).requestGuide(
                ApiUrls.SPECIAL_USER_GUIDE_CLEAR,
                params
            ),
            object : ApiClient.ResultCallback<SpecialUserGuideBean> {
                override fun response(bean: SpecialUserGuideBean?) {
                }

                override fun errCode(code: String) {}
            })
    }

    // 加载本地gif并在播放结束后关闭引导
    private fun postRemoveView() {
        // Captures the open view at call time so the later main-thread step can tell whether the
        // window was replaced or closed in the meantime.
        val showingView = mShowingView
        BackgroundExecutor.getInstance().execute {
            val gifFile = File(GifCache.getGifPath(mShowingUrl))
            // With no cached file nothing is played or scheduled, so the window stays until the
            // close button or a keyboard change removes it.
            if (gifFile.exists()) {
                try {
                    mGifDrawable = GifDrawable(gifFile)
                    // Auto-close fires 2 s after one play of the GIF, so a 3000 ms GIF closes
                    // after 5000 ms. If the view was already cleared, the exception goes to the
                    // catch below, whose removal call then returns early.
                    mShowingView!!.postDelayed({
                        try {
                            removeRemindView()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 2000L + mGifDrawable!!.getDuration())
                } catch (t: Exception) {
                    // If the file cannot be decoded, the window is closed on the main thread
                    // instead.
                    AppUtils.getMainHandler().post { removeRemindView() }
                }
                AppUtils.getMainHandler().post(Runnable {
                    try {
                        // If the window was replaced or closed since the capture, the decoded
                        // drawable is recycled rather than shown.
                        if (mGifDrawable != null && mShowingView !== showingView) {
                            mGifDrawable!!.recycle()
                            mGifDrawable = null
                        } else if (mGifDrawable != null) {
                            // Plays the GIF once, matching the single-play duration used for the
                            // close delay.
                            mGifDrawable!!.setLoopCount(1)
                            mShowingView!!.setImageDrawable(mGifDrawable)
                        }
                    } catch (t: Exception) {
                    }
                })
            }
        }
    }

    private fun releaseGifResources() {
        if (mGifDrawable != null) {
            // Detaches the drawable's callback before recycling it.
            mGifDrawable!!.setCallback(null)
            mGifDrawable!!.recycle()
            mGifDrawable = null
        }
        // Removes the GIF for the current url from GifCache; mShowingUrl itself is kept.
        if (mShowingUrl != null) {
            GifCache.deleteGif(mShowingUrl)
        }
    }

    /**
     * True only for a non-empty url whose GIF GifCache reports as cached.
     */
    private fun hasLocalGif(): Boolean {
        return (!StringUtils.isEmpty(mShowingUrl)
                && GifCache.isGifCached(mShowingUrl))
    }
}
