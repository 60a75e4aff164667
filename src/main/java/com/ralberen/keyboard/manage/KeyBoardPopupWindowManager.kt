/*
 * Builds, sizes, places and closes the popup windows that the input method service shows over its
 * keyboard, keeping each popup in its own field and most with a matching shown flag. Most show
 * methods take a shown argument: false goes to a private hide method that dismisses the window and
 * nulls its field, while true builds a new window sized by one of the two getPopHeight overloads
 * and anchors it to the service's top container or keyboard view. The shown flag is set only once
 * showAtLocation returns, and each dismiss listener clears it again. Several shows first call
 * handleHWHeight to turn off handwriting full-screen, and the matching dismiss listeners turn it
 * back on. Callers read the combined state through isPopupWindowShown and close most windows at
 * once with hideAllPopupWindow.
 */
package com.ralberen.keyboard.manage

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ralberen.keyboard.core.AssistPageManager
import com.ralberen.keyboard.core.BlossomCustomPopupWindow
import com.ralberen.keyboard.core.BlossomTxtPopupWindow
import com.ralberen.keyboard.core.CandidateRegionUtil
import com.ralberen.keyboard.core.CandidateToolsUtil
import com.ralberen.keyboard.core.CloudPhraseHelper
import com.ralberen.keyboard.core.CloudSwitch
import com.ralberen.keyboard.core.ComposingManager
import com.ralberen.keyboard.core.DbHelper
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.GameKeyboardController
import com.ralberen.keyboard.core.GifStorage
import com.ralberen.keyboard.core.KeyboardConfig
import com.ralberen.keyboard.core.PhraseBulletCandidatePopupWindow
import com.ralberen.keyboard.core.QuickPhrasesPopupWindow
import com.ralberen.keyboard.core.SpaceVoicePopupWindow
import com.ralberen.keyboard.core.TextEditProvider
import com.ralberen.keyboard.core.WxEmojiPopupWindow
import com.ralberen.biz.utils.BizUtils
import com.ralberen.keyboard.FontManager
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.CustomWordManager
import com.ralberen.keyboard.activity.CustomWordMiYuAct
import com.ralberen.keyboard.dbentity.GifEntity
import com.ralberen.keyboard.handwriting.HandwriteManager
import com.ralberen.keyboard.handwriting.HandwriteWindow
import com.ralberen.keyboard.util.ContentUtil
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.SettingsStore
import com.ralberen.keyboard.view.CustomWordPopup
import com.ralberen.keyboard.view.ClipboardPopupWindow
import com.ralberen.keyboard.view.PrivateWordPopupWindow
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.constant.SwitchConfig
import com.cyralin.llibrary.permission.PermissionCallback
import com.cyralin.llibrary.permission.PermissionChecker
import com.cyralin.llibrary.permission.PermissionConstants
import com.cyralin.llibrary.permission.PermissionRequester
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.xutils.db.sqlite.Selector

/**
 * Construction is internal, so code elsewhere reaches the one shared instance through the
 * companion object.
 */
class KeyBoardPopupWindowManager internal constructor() {

    /**
     * Lock object for the synchronized read in privateWord, which is the only place that takes it.
     */
    private val PRIVATE_WORD_LOCK = "private_word_lock"

    /**
     * Base voice popup size, converted from dp to px once. showPopupWindowVoice still passes it
     * through scaleIntDimension and caps it to the keyboard size.
     */
    private val WIDTH_VOICE_INPUT_POPUPWINDOW = DrawableUtils.dpToPx(300f)
    private val HEIGHT_VOICE_INPUT_POPUPWINDOW = DrawableUtils.dpToPx(200f)

    /**
     * Unlike most popups here, the voice window is kept between shows: showPopupWindowVoice only
     * builds it while this is null, and only hidePopupWindowVoice clears it.
     */
    var mVoiceInputPopupWindow: SpaceVoicePopupWindow? = null
    var mPrivateWordPopupWindow: PrivateWordPopupWindow? = null

    //添加自定义词显示
    var mAddCustomWordPopupWindow: CustomWordPopup? = null
    /**
     * Content host for the GIF candidates. It is built lazily in showGifs and reused while
     * non-null, and hideGifs sets it back to null.
     */
    private var mGifPopupWindowParent: PopupWindow? = null
    private var mWxEmojiPopupWindow: WxEmojiPopupWindow? = null
    private var mBlossomTxtPopupWindow: BlossomTxtPopupWindow? = null
    private var mClipboardPopupWindow: ClipboardPopupWindow? = null
    private var mThemeDownload: PopupWindow? = null
    private var mBlossomCustomPopupWindow: BlossomCustomPopupWindow? = null
    /**
     * Private, so it is read through isBlossomPopShown. hideBlossomCustom and the window's dismiss
     * listener reset it.
     */
    private var mIsBlossomCustomPopShow = false
    var mIsQuickphrasePopShow = false
    var mIsWxEmojiPopupWindowShow = false
    var mIsBlossomTxtPopShow = false
    var mIsSpaceVoicePopShowing = false
    var mIsClipboardPopShow = false
    var mIsPhraseBulletPopShow = false//短语项连选标记
    private var mQuickPhrasesPopupWindow: QuickPhrasesPopupWindow? = null

    companion object {
        /**
         * This is a lazily created single instance, built by KeyBoardPopupWindowManagerFactory.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KeyBoardPopupWindowManagerFactory)

        // The Kotlin callers ask for the instance as getInstance(); its JVM name keeps clear of the
        // property's getter, which the Java callers use.
        @JvmName("instanceOf")
        fun getInstance() = instance
    }


    /**
     * Turns handwriting full-screen off before a popup takes the keyboard area; the popups'
     * dismiss listeners call setFullScreenEnabled(true) to undo this. The handwriting window is
     * dismissed only if isFullScreenMode still reads true after the setter runs.
     */
    private fun handleHWHeight() {
        if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
            HandwriteManager.getInstance().setFullScreenEnabled(false)
            if (HandwriteManager.getInstance().isFullScreenMode) {
                HandwriteWindow.getInstance().dismiss()
            }
        }
    }

    /**
     * True if the candidate tool panel or any popup tracked here is open. The private word popup
     * is checked through its live isShowing; every other popup is checked through its flag. The
     * voice flag is not part of this check.
     */
    fun isPopupWindowShown(): Boolean {
        return CandidateToolsUtil.getInstance().isToolPanelShown || mIsQuickphrasePopShow || mIsWxEmojiPopupWindowShow
                || mIsBlossomTxtPopShow || mIsBlossomCustomPopShow || isPrivateWordPopupWindowShown || mIsClipboardPopShow
                || mIsPhraseBulletPopShow
    }

    /**
     * Only resets flags and does not dismiss any window. mIsBlossomTxtPopShow and
     * mIsSpaceVoicePopShowing keep their values.
     */
    fun clearShownFlags() {
        mIsWxEmojiPopupWindowShow = false
        mIsQuickphrasePopShow = false
        mIsBlossomCustomPopShow = false
        mIsPhraseBulletPopShow = false
        mIsClipboardPopShow = false
    }

    /**
     * Each shown=true call builds a new window. With handwriting enabled the height comes from
     * getPopHeight(), which counts the keyboard and candidate heights; otherwise it comes from
     * getPopHeight(fillFullRegion).
     */
    fun showQuickPhrasesPopuWindow(fillFullRegion: Boolean, shown: Boolean) {
        if (!shown) {
            hideQuickPhrasesPopuWindow()
            return
        }
        if (!BizUtils.isFeatureEnabled()) return
        handleHWHeight()
        val hwHeight: Int = if (HandwriteManager.getInstance().isHandwriteEnabled) {
            getPopHeight()
        } else {
            getPopHeight(fillFullRegion)
        }
        mQuickPhrasesPopupWindow = QuickPhrasesPopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mQuickPhrasesPopupWindow?.setFullMode(fillFullRegion)
        mQuickPhrasesPopupWindow?.setupViews()
        mQuickPhrasesPopupWindow?.setWindowLayoutMode(0, 0)
        mQuickPhrasesPopupWindow?.width = MiYuIMEService.getInstance().getAvailableWidth()
        mQuickPhrasesPopupWindow?.height = hwHeight
        // On dismiss, by any path, the listener clears the flag, restores handwriting full-screen
        // if that mode is on, resets CloudPhraseHelper and releases the window.
        mQuickPhrasesPopupWindow?.setOnDismissListener {
            mIsQuickphrasePopShow = false
            if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
                HandwriteManager.getInstance().setFullScreenEnabled(true)
            }
            CloudPhraseHelper.reset()
            mQuickPhrasesPopupWindow?.release()
        }
        if (KeyboardConfig.instance.isThemeEnabled) {
            mQuickPhrasesPopupWindow?.setThemeColor(KeyboardConfig.instance.themeColor)
        }
        // If showAtLocation throws, the exception is printed and mIsQuickphrasePopShow stays
        // false.
        try {
            mQuickPhrasesPopupWindow?.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.BOTTOM, 0, 0)
            mIsQuickphrasePopShow = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses only a window that is still showing. The field is nulled either way, so the next
     * show builds a new window.
     */
    private fun hideQuickPhrasesPopuWindow() {
        try {
            if (mQuickPhrasesPopupWindow != null && mQuickPhrasesPopupWindow!!.isShowing) {
                mQuickPhrasesPopupWindow?.dismiss()
            }
            this.mQuickPhrasesPopupWindow = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same flow as showQuickPhrasesPopuWindow: hide on shown=false, feature gate, height chosen by
     * the handwriting state, flag set only after a successful show.
     */
    fun showWxEmojiPopupWindow(fillFullRegion: Boolean, shown: Boolean) {
        if (!shown) {
            hideWxEmojiPopupWindow()
            return
        }
        if (!BizUtils.isFeatureEnabled()) return
        handleHWHeight()
        val hwHeight: Int = if (HandwriteManager.getInstance().isHandwriteEnabled) {
            getPopHeight()
        } else {
            getPopHeight(fillFullRegion)
        }
        mWxEmojiPopupWindow = WxEmojiPopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mWxEmojiPopupWindow?.setFullMode(fillFullRegion)
        mWxEmojiPopupWindow?.setupViews()
        mWxEmojiPopupWindow?.setWindowLayoutMode(0, 0)
        mWxEmojiPopupWindow?.width = MiYuIMEService.getInstance().getAvailableWidth()
        mWxEmojiPopupWindow?.height = hwHeight
        mWxEmojiPopupWindow?.setOnDismissListener {
            mIsWxEmojiPopupWindowShow = false
            if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
                HandwriteManager.getInstance().setFullScreenEnabled(true)
            }
            CloudPhraseHelper.reset()
            mWxEmojiPopupWindow?.release()
        }

        if (KeyboardConfig.instance.isThemeEnabled) {
            mWxEmojiPopupWindow?.setThemeColor(KeyboardConfig.instance.themeColor)
        }

        try {
            mWxEmojiPopupWindow?.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.BOTTOM, 0, 0)
            mIsWxEmojiPopupWindowShow = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the emoji window if it is showing and always drops the reference; its dismiss
     * listener clears mIsWxEmojiPopupWindowShow.
     */
    private fun hideWxEmojiPopupWindow() {
        try {
            if (mWxEmojiPopupWindow != null && mWxEmojiPopupWindow!!.isShowing) {
                mWxEmojiPopupWindow?.dismiss()
            }
            this.mWxEmojiPopupWindow = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun isBlossomTxtPopShown(): Boolean {
        return mIsBlossomTxtPopShow
    }

    /**
     * The callback runs from the window's dismiss listener, before handwriting full-screen is
     * restored.
     */
    fun showBlossomTxtPopuWindow(fillFullRegion: Boolean, shown: Boolean, callback: PopupWindow.OnDismissListener?) {
        if (!shown) {
            hideBlossomTxtPopuWindow()
            return
        }
        if (!BizUtils.isFeatureEnabled()) return
        handleHWHeight()

        // The height always comes from getPopHeight(), whatever fillFullRegion is, minus the
        // candidate region. Example: 600 keyboard + 150 candidate container − 120 region = 630.
        val hwHeight: Int = getPopHeight() - CandidateRegionUtil.getInstance().regionHeight
        mBlossomTxtPopupWindow = BlossomTxtPopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mBlossomTxtPopupWindow?.setFullMode(fillFullRegion)
        mBlossomTxtPopupWindow?.setupViews()
        mBlossomTxtPopupWindow?.setWindowLayoutMode(0, 0)
        mBlossomTxtPopupWindow?.width = MiYuIMEService.getInstance().getAvailableWidth()
        mBlossomTxtPopupWindow?.height = hwHeight
        mBlossomTxtPopupWindow?.setOnDismissListener {
            mIsBlossomTxtPopShow = false
            callback?.onDismiss()
            if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
                HandwriteManager.getInstance().setFullScreenEnabled(true)
            }
        }
        try {
            val location = IntArray(2)
            val anchor = MiYuIMEService.getInstance().findTopContainer()
            anchor?.getLocationInWindow(location)
            // With NO_GRAVITY, x and y are absolute in the window. y is shifted down by the
            // candidate region height to keep that region visible above the popup. Example: anchor
            // top 1000, region 120 gives popup top 1120. This is why the height subtracts
            // regionHeight.
            mBlossomTxtPopupWindow?.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.NO_GRAVITY,
                    location[0] + MiYuIMEService.getScrollOffset(), location[1] + CandidateRegionUtil.getInstance().regionHeight)
            // CandidateRegionUtil.apply() runs only after the window is shown and the flag is set.
            mIsBlossomTxtPopShow = true

            CandidateRegionUtil.getInstance().apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears mIsBlossomTxtPopShow here as well as in the dismiss listener, so the flag is false
     * after this call even when no window was showing.
     */
    private fun hideBlossomTxtPopuWindow() {
        try {
            if (mBlossomTxtPopupWindow != null && mBlossomTxtPopupWindow!!.isShowing) {
                mBlossomTxtPopupWindow?.dismiss()
            }
            this.mBlossomTxtPopupWindow = null
            mIsBlossomTxtPopShow = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Backed by the private flag, which is set after showAtLocation succeeds and cleared by
     * hideBlossomCustom or the dismiss listener.
     */
    fun isBlossomPopShown(): Boolean {
        return mIsBlossomCustomPopShow
    }

    /**
     * The view parameter is not read. Size and placement match showBlossomTxtPopuWindow: height
     * getPopHeight() minus regionHeight, top edge regionHeight below the anchor's top.
     */
    fun showBlossomCustomPopupWindow(view: View, content: String) {
        handleHWHeight()

        // This method has no shown argument and no feature gate; it builds a new window on every
        // call.
        val hwHeight: Int = getPopHeight() - CandidateRegionUtil.getInstance().regionHeight
        mBlossomCustomPopupWindow = BlossomCustomPopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mBlossomCustomPopupWindow?.setupViews()
        mBlossomCustomPopupWindow?.setWindowLayoutMode(0, 0)
        mBlossomCustomPopupWindow?.width = MiYuIMEService.getInstance().getAvailableWidth()
        mBlossomCustomPopupWindow?.height = hwHeight
        mBlossomCustomPopupWindow?.setContent(content)

        val location = IntArray(2)
        val anchor = MiYuIMEService.getInstance().findTopContainer()
        anchor?.getLocationInWindow(location)
        try {
            mBlossomCustomPopupWindow?.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.NO_GRAVITY,
                    location[0] + MiYuIMEService.getScrollOffset(), location[1] + CandidateRegionUtil.getInstance().regionHeight)
            mIsBlossomCustomPopShow = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The dismiss listener is attached after the show attempt, so it is in place even if
        // showAtLocation threw.
        mBlossomCustomPopupWindow?.setOnDismissListener {
            mIsBlossomCustomPopShow = false
            if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
                HandwriteManager.getInstance().setFullScreenEnabled(true)
            }
        }
    }

    /**
     * Calls dismiss without first checking isShowing, then drops the window and clears its flag.
     */
    fun hideBlossomCustom() {
        if (mBlossomCustomPopupWindow != null) {
            mBlossomCustomPopupWindow?.dismiss()
            mBlossomCustomPopupWindow = null
            mIsBlossomCustomPopShow = false
        }
    }

    fun getPrivateWordPopupWindow(): PrivateWordPopupWindow? {
        return this.mPrivateWordPopupWindow
    }

    /**
     * Reads the window's live isShowing instead of keeping a separate flag, so it stays correct
     * however the window was closed.
     */
    val isPrivateWordPopupWindowShown: Boolean
        get() {
            if (mPrivateWordPopupWindow != null) {
                return mPrivateWordPopupWindow!!.isShowing
            }
            return false
        }


    /**
     * Unlike the other popups, when handwriting full-screen is active the height is taken from the
     * handwriting keyboardHeight before full-screen is turned off. Example: keyboardHeight 900
     * replaces a getPopHeight(fillFullRegion) of 800.
     */
    fun showPrivateWordPopupWindow(fillFullRegion: Boolean, shown: Boolean) {
        if (!shown) {
            hidePrivateWordPopupWindow()
            return
        }
        if (!BizUtils.isFeatureEnabled()) return
        var hwHeight = getPopHeight(fillFullRegion)
        if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
            hwHeight = HandwriteManager.getInstance().keyboardHeight
            HandwriteManager.getInstance().setFullScreenEnabled(false)
            HandwriteWindow.getInstance().dismiss()
        }
        // Width and height are given only to the constructor; no width or height setter is called
        // afterwards.
        mPrivateWordPopupWindow = PrivateWordPopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mPrivateWordPopupWindow?.setFullMode(fillFullRegion)
        mPrivateWordPopupWindow?.setupViews()
        // Outside touch is turned off for this window, and dismissal is handled by
        // PrivateWordDismissListener.
        mPrivateWordPopupWindow?.setOutsideTouchable(false)
        mPrivateWordPopupWindow?.setOnDismissListener(PrivateWordDismissListener)
        val location = IntArray(2)
        val anchor = MiYuIMEService.getInstance().findTopContainer()
        anchor?.getLocationInWindow(location)

        try {
            mPrivateWordPopupWindow?.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the window if it is showing and always nulls the field, so
     * isPrivateWordPopupWindowShown turns false.
     */
    private fun hidePrivateWordPopupWindow() {
        if (mPrivateWordPopupWindow != null && mPrivateWordPopupWindow!!.isShowing) {
            mPrivateWordPopupWindow?.dismiss()
        }
        mPrivateWordPopupWindow = null
    }

    /**
     * The private words are the user's custom words (kept by CustomWordManager, in its database),
     * oldest first; null when there are none.
     */
    val privateWord: Array<String>?
        get() {
            // The word list is read while holding PRIVATE_WORD_LOCK. An empty list gives null, not
            // an empty array.
            var value: List<String> = emptyList()
            synchronized(PRIVATE_WORD_LOCK) {
                value = CustomWordManager.getInstance().getCommonWords()
            }
            if (value.isEmpty()) {
                return null
            }
            return value.toTypedArray()
        }

    /**
     * True only when privateWord returns at least one word.
     */
    fun checkPrivateWordEnable(): Boolean {
        val privateWord = privateWord
        return privateWord != null && privateWord!!.size > 0
    }

    /**
     * Unlike the emoji and quick phrase popups, this neither calls handleHWHeight nor checks
     * handwriting: the height is always getPopHeight(fillFullRegion).
     */
    fun showClipboardPopupWindow(fillFullRegion: Boolean, shown: Boolean) {
        if (!shown) {
            hideClipboardPopupPopupWindow()
            return
        }
        if (!BizUtils.isFeatureEnabled()) return
        val hwHeight: Int = getPopHeight(fillFullRegion)
        mClipboardPopupWindow = ClipboardPopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mClipboardPopupWindow?.setFullMode(fillFullRegion)
        mClipboardPopupWindow?.setupViews()
        mClipboardPopupWindow?.setWindowLayoutMode(0, 0)
        mClipboardPopupWindow?.width = MiYuIMEService.getInstance().getAvailableWidth()
        mClipboardPopupWindow?.height = hwHeight
        val location = IntArray(2)
        val anchor = MiYuIMEService.getInstance().findTopContainer()
        anchor.getLocationInWindow(location)
        try {
            mClipboardPopupWindow?.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.BOTTOM, 0, 0)
            mIsClipboardPopShow = true
            // The listener is attached only after a successful show, so mIsClipboardPopShow is
            // cleared only for a window that was actually shown.
            mClipboardPopupWindow?.setOnDismissListener {
                mIsClipboardPopShow = false
                if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
                    HandwriteManager.getInstance().setFullScreenEnabled(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses the clipboard window if it is showing and nulls the field; the flag is reset by
     * the dismiss listener.
     */
    private fun hideClipboardPopupPopupWindow() {
        try {
            if (mClipboardPopupWindow != null && mClipboardPopupWindow!!.isShowing) {
                mClipboardPopupWindow?.dismiss()
            }
            this.mClipboardPopupWindow = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Returns false when no GifEntity has match_word equal to word or its gifNames is empty. True
     * is returned only once the GIF candidates were handed to CandidateToolsUtil.
     */
    fun showGifs(word: String): Boolean {
        val entity = DbHelper.getInstance(AppUtils.getContext()).findFirst(
                Selector.from(GifEntity::class.java).where("match_word", "=", word)) as GifEntity?
                ?: return false
        if (entity.gifNames != null && entity.gifNames.size > 0) {
            // Frequency and time are updated and saved before the GIFs are shown. A failed
            // database write is ignored, so the GIFs still appear.
            try {
                entity.updateFrequency()
                entity.updateTime()
                DbHelper.getInstance(AppUtils.getContext()).update(entity)
            } catch (exc: Exception) {

            }

            if (mGifPopupWindowParent == null) {
                // Empty layout as the popup's content view
                val anchorView = LinearLayout(AppUtils.getContext())
                anchorView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                mGifPopupWindowParent = PopupWindow(anchorView)
                mGifPopupWindowParent?.setWindowLayoutMode(0, 0)
                mGifPopupWindowParent?.isOutsideTouchable = true
                mGifPopupWindowParent?.width = MiYuIMEService.getInstance().getViewHeight()
                // Height covers keyboard, candidate bar and composing text. Example: 600 + 120 +
                // 40 = 760.
                mGifPopupWindowParent?.height = MiYuIMEService.getKeyboardViewHeight() + MiYuIMEService.getCandidateHeightPx2() + ComposingManager.getInstance().getTextBottom()
                mGifPopupWindowParent?.setBackgroundDrawable(MiYuIMEService.getInstance().resources.getDrawable(R.drawable.popup_window_full_trans_background))
                // Any ACTION_UP inside the window closes the GIFs and consumes the event; all
                // other events go through.
                mGifPopupWindowParent?.setTouchInterceptor(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_UP) {
                            hideGifs()
                            return true
                        }
                        return false
                    }
                })
                mGifPopupWindowParent?.setOnDismissListener(GifPopupDismissListener)
            }

            //Show popup
            try {
                if (mGifPopupWindowParent != null) {
                    // The y offset is negated by the candidate and composing heights that were
                    // added to the window height. Example: 120 + 40 gives y = −160.
                    mGifPopupWindowParent!!.showAtLocation(MiYuIMEService.getInstance().latinKeyboardView,
                            Gravity.NO_GRAVITY, 0, -MiYuIMEService.getCandidateHeightPx2() -
                            ComposingManager.getInstance().getTextBottom())
                }

                CandidateToolsUtil.getInstance().showGifCandidates(word, entity.gifNames)

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }

    /**
     * Nulls the host window so the next showGifs builds a new one, then clears the candidate tool
     * state even if no window was showing.
     */
    fun hideGifs() {
        try {
            if (mGifPopupWindowParent != null && mGifPopupWindowParent!!.isShowing) {
                mGifPopupWindowParent?.dismiss()
            }
            mGifPopupWindowParent = null
            CandidateToolsUtil.getInstance().clearToolState()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both early exits call updateSpaceKey(false) and leave no popup open. Once permission is
     * granted, voice input has to be triggered again, because the permission callbacks are empty.
     */
    fun showPopupWindowVoice() {
        if (!BizUtils.isFeatureEnabled()) return
        val context = AppUtils.getContext()
        if (!PermissionChecker.isGranted(context, *PermissionConstants.PermissionGroups.AUDIO_PERMISSIONS)) {
            ToastUtils.show("如无法授权，可打开App-输入设置-开启语音输入")
            PermissionRequester.getInstance().request(AppUtils.getContext(), PermissionConstants.PermissionGroups.AUDIO_PERMISSIONS,
                    object : PermissionCallback {
                        override fun onGranted() {
                        }

                        override fun onDenied() {
                        }
                    })
            MiYuIMEService.getInstance().updateSpaceKey(false)
            return
        }
        if (!CloudSwitch.isEnabled) {
            MiYuIMEService.getInstance().updateSpaceKey(false)
            ToastUtils.showWithGravity("网络不可用,请检查网络设置", Gravity.CENTER)
            return
        }
        val keyboardWidth = MiYuIMEService.getInstance().getAvailableWidth()
        val height = MiYuIMEService.getKeyboardViewHeight()
        val candidateHeight = MiYuIMEService.getCandidateHeightPx2()

        // keyHeight comes from the rect returned by getKeyRect; the popup's height cap and its y
        // position both subtract it.
        val rect = MiYuIMEService.getInstance().getKeyRect(32, true)!!
        val keyHeight = rect.bottom - rect.top
        // Width is capped to the keyboard. Example: scaled 1200 against keyboardWidth 1080 gives
        // 1080.
        var viewWidth = MiYuIMEService.scaleIntDimension(WIDTH_VOICE_INPUT_POPUPWINDOW)
        if (viewWidth > keyboardWidth) {
            viewWidth = keyboardWidth
        }
        val extra = HandwriteManager.getInstance().getExtraHeight()
        var viewHeight = MiYuIMEService.scaleIntDimension(HEIGHT_VOICE_INPUT_POPUPWINDOW) + extra
        // Height is capped so the popup does not grow above the candidate bar. Example with extra
        // 0: keyboard 600, candidate 120, key 100 caps a scaled 700 to 620.
        if (viewHeight > height + candidateHeight - keyHeight) {
            viewHeight = height + extra + candidateHeight - keyHeight
        }
        // Width and height are set only when the window is first built; later calls pass only
        // setMaxWidth, so a changed viewHeight is not applied to an existing window.
        if (mVoiceInputPopupWindow == null) {
            mVoiceInputPopupWindow = SpaceVoicePopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), keyboardWidth, height, viewWidth)
            mVoiceInputPopupWindow?.setupViews()
            mVoiceInputPopupWindow?.width = viewWidth
            mVoiceInputPopupWindow?.height = viewHeight
            // On dismiss the listener clears the flag, resets the space key and passes the
            // window's isCancelled to handleVoiceAssociate.
            mVoiceInputPopupWindow?.setOnDismissListener {
                mIsSpaceVoicePopShowing = false
                MiYuIMEService.getInstance().updateSpaceKey(false)
                handleVoiceAssociate(mVoiceInputPopupWindow!!.isCancelled())
            }

        } else {
            mVoiceInputPopupWindow!!.setMaxWidth(viewWidth)
        }

        try {
            val location = IntArray(2)
            MiYuIMEService.getInstance().getLatinKeyboardView().getLocationInWindow(location)
            // The flag is set before the show, and the catch block resets it together with the
            // space key if showing fails.
            mIsSpaceVoicePopShowing = true
            // Puts the popup's bottom keyHeight above the keyboard bottom. Example: top 1000,
            // height 600, key 100, view 400 gives offY 1100 and bottom 1500. The x offset centres
            // it: (1080 − 800) / 2 = 140 plus the scroll offset.
            val offY = location[1] + height - keyHeight - viewHeight + extra

            mVoiceInputPopupWindow?.showAt(MiYuIMEService.getInstance().getLatinKeyboardView(),
                    Gravity.NO_GRAVITY, MiYuIMEService.getScrollOffset() + (keyboardWidth - viewWidth) / 2, offY)
            EventTracker.getInstance().track("26")
        } catch (exc: Exception) {
            mIsSpaceVoicePopShowing = false
            MiYuIMEService.getInstance().updateSpaceKey(false)
            exc.printStackTrace()
        }

    }

    /**
     * onStart runs only when GifStorage.isImeSupported() and the voice input was not cancelled.
     * Exceptions are sent to BugTagsManager instead of being thrown.
     */
    fun handleVoiceAssociate(isCancel: Boolean) {
        try {
            if (GifStorage.isImeSupported() && !isCancel) {
                MiYuIMEService.getInstance().onStart()
            }
        } catch (exc: Exception) {
            BugTagsManager.getInstance().sendException(exc)
        }

    }

    /**
     * Nulls the field, so the next showPopupWindowVoice builds a new window with fresh size and
     * listener.
     */
    fun hidePopupWindowVoice() {
        if (mVoiceInputPopupWindow != null) {
            mVoiceInputPopupWindow?.dismiss()
            mVoiceInputPopupWindow = null
        }
    }

    /**
     * Acts at most once per window, because isCancelled is checked first. It is set before
     * stopRecording, so when this window is dismissed, handleVoiceAssociate sees the cancel and
     * skips onStart.
     */
    fun setVoiceCancel() {
        val popupWindow = mVoiceInputPopupWindow
        if (mIsSpaceVoicePopShowing && popupWindow != null && popupWindow.isShowing() && !popupWindow.isCancelled) {
            popupWindow.isCancelled = true
            popupWindow.stopRecording()
        }
    }

    /**
     * Each exit path below hides the popup. It is shown only when the keyboard is open, the
     * service is not in mode eight, the normalized text is 2 to 150 characters, the custom word
     * screen is closed, editing is not allowed and the candidate bar is hidden.
     */
    fun showAddCustomWordPopupWindow() {
        if (SwitchConfig.mKeyboardIsClosed || MiYuIMEService.getInstance().isModeEight()) {
            return
        }

        val word = TextEditProvider.getInstance().editText?.let {
            ContentUtil.normalize(it.toString())
        }
        // A null edit text also hides the popup. Example: "a" (length 1) hides it, and a
        // 150-character text still passes.
        if (word == null || word.length < 2 || word.length > 150) {
            hideAddCustomWordPopupWindow()
            return
        }
        // 处于我的自定义词的页面，并且输入框有内容时，不显示
        if (CustomWordMiYuAct.isShowing()) {
            hideAddCustomWordPopupWindow()
            return
        }

        //输入框中 软键盘显示 弹出窗隐藏
        if (MiYuIMEService.getInstance().isEditingAllowed) {
            hideAddCustomWordPopupWindow()
            return
        }

        // Built and set up only while the field is null; hideAddCustomWordPopupWindow nulls it, so
        // a later call builds it again.
        if (null == mAddCustomWordPopupWindow) {
            mAddCustomWordPopupWindow = CustomWordPopup(MiYuIMEService.getInstance())
            mAddCustomWordPopupWindow?.setupPopup()
        }

        if (!MiYuIMEService.getInstance().isCandidateVisible) {
            // The word is refreshed on every call, but showAtAnchor runs only when the popup is
            // not already showing.
            mAddCustomWordPopupWindow?.setWord(word)
            if (mAddCustomWordPopupWindow != null && !mAddCustomWordPopupWindow!!.isShowing()) {
                mAddCustomWordPopupWindow?.showAtAnchor(MiYuIMEService.getInstance().findTopContainer())
            }
        } else {
            hideAddCustomWordPopupWindow()
        }
    }

    /**
     * Dismisses the popup only if it is showing, always drops the reference, and prints any
     * exception.
     */
    fun hideAddCustomWordPopupWindow() {
        try {
            if (this.mAddCustomWordPopupWindow != null && this.mAddCustomWordPopupWindow!!.isShowing) {
                this.mAddCustomWordPopupWindow!!.dismiss()
            }
            this.mAddCustomWordPopupWindow = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing without a current popup; otherwise it only calls releaseResources on it.
     */
    fun setAddCustWordPopupThemeNightMode() {
        if (mAddCustomWordPopupWindow != null) {
            mAddCustomWordPopupWindow?.releaseResources()
        }
    }

    /**
     * Sets the typeface from FontManager.getTypeface(true) on the current popup, if one exists.
     */
    fun updateAddCustWordPopupActiveTypeface() {
        if (mAddCustomWordPopupWindow != null) {
            mAddCustomWordPopupWindow?.setTypeface(FontManager.getInstance().getTypeface(true))
        }
    }


    /**
     * Builds a new focusable 280×90 dp hint window on each call and dismisses it 1400 ms later
     * through the main handler.
     */
    fun showUnlockWindow(hint: String) {
        val contentView = LayoutInflater.from(AppUtils.getAppContext()).inflate(R.layout.hint_quick_unlock_layout, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val hintView = contentView.findViewById<TextView>(R.id.tv_quick_hint_text)
        hintView.setText(hint)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(null)
        popupWindow.setWidth(DrawableUtils.dpToPx(280f))
        popupWindow.setHeight(DrawableUtils.dpToPx(90f))
        val hwHeight = getPopHeight(true)
        val location = IntArray(2)
        try {
            MiYuIMEService.getInstance().findTopContainer()?.getLocationInWindow(location)
            contentView.measure(0, 0)
            // Centred across the screen horizontally. Vertically it sits halfway down the area
            // below the candidate container, measured from the anchor top. Example: (830 − 150) /
            // 2 + 1000 = 1340.
            val offX = (ScreenUtils.getScreenWidth() - popupWindow.getWidth()) / 2
            val offY = (hwHeight - MiYuIMEService.getInstance().getCandidateContainerHeight()) / 2 + location[1]
            popupWindow.showAtLocation(MiYuIMEService.getInstance().findTopContainer(), Gravity.NO_GRAVITY, offX, offY)
            AppUtils.getMainHandler().postDelayed(Runnable { popupWindow.dismiss() }, 1400L)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Game mode returns keyboard height plus the game gap without any candidate height, e.g. 600 +
     * 20 = 620. Handwriting uses its own keyboardHeight plus the candidate container, e.g. 900 +
     * 150 = 1050; otherwise it is the keyboard view height plus the candidate container.
     */
    private fun getPopHeight(): Int {
        val hwHeight: Int
        val candHeight: Int
        if (GameKeyboardController.gameModeEnabled) {
            hwHeight = MiYuIMEService.getKeyboardViewHeight() + GameKeyboardController.gapPx
            return hwHeight
        } else if (HandwriteManager.getInstance().isHandwriteEnabled) {
            hwHeight = HandwriteManager.getInstance().keyboardHeight
            candHeight = MiYuIMEService.getInstance().getCandidateContainerHeight()
        } else {
            hwHeight = MiYuIMEService.getKeyboardViewHeight()
            candHeight = MiYuIMEService.getInstance().getCandidateContainerHeight()
        }
        return hwHeight + candHeight
    }

    /**
     * Base is the height of getCandidateAndGoldParent2(), or 0 when it is null. isFull adds the
     * candidate container's height beyond the candidate region, but only while the top container
     * is visible. Example: 800 + (150 − 120) = 830 when full, 800 when not.
     */
    private fun getPopHeight(isFull: Boolean): Int {
        val hwHeight: Int = MiYuIMEService.getInstance().getCandidateAndGoldParent2()?.height ?: 0
        val candidateExtraHeight: Int = if (MiYuIMEService.getInstance().findTopContainer()?.visibility == View.VISIBLE) {
            MiYuIMEService.getInstance().getCandidateContainerHeight() - CandidateRegionUtil.getInstance().regionHeight
        } else {
            0
        }
        return if (isFull) {
            hwHeight + candidateExtraHeight
        } else {
            hwHeight
        }
    }


    private fun hideThemeDownloadPopWindow() {
        try {
            if (mThemeDownload != null && mThemeDownload!!.isShowing) {
                mThemeDownload!!.dismiss()
            }
            this.mThemeDownload = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the live isShowing of the window, not mIsPhraseBulletPopShow.
     */
    fun isPhraseBulletPopShown(): Boolean {
        if (mPhraseBulletPopupWindow != null) {
            return mPhraseBulletPopupWindow!!.isShowing
        }
        return false
    }

    /**
     * A window that is already showing is left in place and no second one is built. v is the
     * parent passed to showAtLocation, while the position comes from the top container.
     */
    fun showPhraseBulletPopuWindow(v: View, fillFullRegion: Boolean, shown: Boolean, callback: PopupWindow.OnDismissListener?) {
        if (!shown) {
            hidePhraseBulletPopuWindow()
            return
        }
        if (!BizUtils.isFeatureEnabled()) return

        mPhraseBulletPopupWindow?.apply {
            if (isShowing) {
                return
            }
        }

        handleHWHeight()
        // The height adds the phrase offset because the window starts that far above the anchor.
        // Example: popHeight 820 − region 120 + offset 80 = 780.
        val hwHeight: Int = getPopHeight() - CandidateRegionUtil.getInstance().regionHeight + AssistPageManager.getPhraseOffset()
        mPhraseBulletPopupWindow = PhraseBulletCandidatePopupWindow(AppUtils.getContext(), MiYuIMEService.getInstance(), MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)
        mPhraseBulletPopupWindow?.setupViews()
        mPhraseBulletPopupWindow?.setInterceptTouch(true)
        mPhraseBulletPopupWindow?.isOutsideTouchable = false
        mPhraseBulletPopupWindow?.setBackgroundDrawable(BitmapDrawable())
        val location = IntArray(2)
        val anchor = MiYuIMEService.getInstance().findTopContainer()
        anchor.getLocationInWindow(location)
        // Top is the anchor top minus the offset. Example: 1000 − 80 = 920, so the bottom lands at
        // 1700, the same as anchor top + popHeight − region.
        val y = (location[1] - AssistPageManager.getPhraseOffset())
        mPhraseBulletPopupWindow?.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + CandidateToolsUtil.getInstance().getToolOffsetX(), y)
        mIsPhraseBulletPopShow = true
        mPhraseBulletPopupWindow?.setOnDismissListener {
            mIsPhraseBulletPopShow = false
            if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
                HandwriteManager.getInstance().setFullScreenEnabled(true)
            }
        }
    }

    /**
     * Acts only while the window is showing. Collapsed height is just the phrase offset; full
     * height uses the same formula as showPhraseBulletPopuWindow.
     */
    fun setPhraseBulletPopuWindowHeight(isFull: Boolean) {
        try {
            if (mPhraseBulletPopupWindow != null && mPhraseBulletPopupWindow!!.isShowing) {
                val hwHeight: Int
                if (!isFull) {
                    hwHeight = AssistPageManager.getPhraseOffset()
                } else {
                    hwHeight = getPopHeight() - CandidateRegionUtil.getInstance().regionHeight + AssistPageManager.getPhraseOffset()
                }
                mPhraseBulletPopupWindow?.update(MiYuIMEService.getInstance().getAvailableWidth(), hwHeight)

                // The keyboard is made active and input disabled in step with isFull, but only
                // when the active state differs, so repeated calls with the same isFull do nothing
                // here.
                if (isFull != MiYuIMEService.isActive()) {
                    MiYuIMEService.setKeyboardActive(isFull)
                    MiYuIMEService.getInstance().setInputDisabled(isFull, false)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This field is declared after the methods that use it; the shown state is also kept in
     * mIsPhraseBulletPopShow.
     */
    private var mPhraseBulletPopupWindow: PhraseBulletCandidatePopupWindow? = null

    /**
     * Dismisses the window if it is showing, drops the reference and clears the flag, so both
     * isPhraseBulletPopShown and mIsPhraseBulletPopShow read false afterwards.
     */
    fun hidePhraseBulletPopuWindow() {
        try {
            if (mPhraseBulletPopupWindow != null && mPhraseBulletPopupWindow!!.isShowing) {
                mPhraseBulletPopupWindow?.dismiss()
            }
            mPhraseBulletPopupWindow = null
            mIsPhraseBulletPopShow = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes eight popups in turn. The GIF host and the add-custom-word popup are not touched and
     * have their own hide methods.
     */
    fun hideAllPopupWindow() {
        hidePopupWindowVoice()
        hidePrivateWordPopupWindow()
        hideQuickPhrasesPopuWindow()
        hideWxEmojiPopupWindow()
        hideClipboardPopupPopupWindow()
        hideBlossomTxtPopuWindow()
        hideBlossomCustom()
        hidePhraseBulletPopuWindow()
    }
}
