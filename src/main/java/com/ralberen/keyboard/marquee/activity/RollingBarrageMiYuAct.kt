/*
 * Shows a full-screen scrolling text banner and lets the user edit its text and settings. The
 * text, speed, direction, font, size, colors and background come from the config stored by
 * MarqueeDataHelper. Scrolling is a self-rescheduling loop: moveMarquee runs a 60 ms
 * ObjectAnimator that shifts tv_content left by speed pixels and posts executeRunnable, which
 * advances and wraps moveDistance and then calls moveMarquee again. Portrait mode is done by
 * giving the scroll container the swapped screen size and rotating it 90 degrees. Edited text goes
 * through an asynchronous legality check that answers in callback, while dialog changes arrive
 * through the MarqueeSettingListener methods, which save, mirror and apply each value.
 */
package com.ralberen.keyboard.marquee.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.AnimationEndListener
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.MarqueeConfig
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeDataHelper
import com.ralberen.keyboard.core.MarqueeSettingListener
import com.ralberen.keyboard.core.MarqueeUploadBean
import com.ralberen.keyboard.core.VideoBgHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.marquee.view.MarqueeSettingMiYuDialog
import com.ralberen.keyboard.util.DefaultInputMethodUtil
import com.ralberen.keyboard.view.BaseDialogFragment
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils
import java.io.File

/**
 * The activity is its own click, touch and editor-action handler, and it is also the settings
 * listener, the dialog-dismiss listener and the target of legality-check results.
 */
class RollingBarrageMiYuAct : BaseActivity(), View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener,
        MarqueeSettingListener, BaseDialogFragment.OnDialogDismissListener, MarqueeDataHelper.CheckInputLegalCallback {
    override fun onDismiss() {

    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isHideNativeBar(): Boolean {
        return true
    }

    /**
     * Created on the main thread during construction, so executeRunnable always runs on the UI
     * thread.
     */
    private val handler = Handler()
    private val dataHelper = MarqueeDataHelper()
    /**
     * Each animation is a single shared instance, so every setAnimationListener call replaces the
     * listener set by the previous use.
     */
    private val alphaOutAnimation = AnimationUtils.loadAnimation(ContextUtils.context(),
            R.anim.anim_alpha_out)
    private val alphaInAnimation = AnimationUtils.loadAnimation(ContextUtils.context(),
            R.anim.anim_alpha_in)
    private val slideOutAnimation = AnimationUtils.loadAnimation(ContextUtils.context(),
            R.anim.slide_out_bottom)
    private val slideInAnimation = AnimationUtils.loadAnimation(ContextUtils.context(),
            R.anim.slide_in_bottom)
    /**
     * Mirrors the current settings as strings with the type fixed to rolling; this class only
     * writes to it.
     */
    private val uploadConfig = MarqueeUploadBean().apply {
        val type = MarqueeConstants.MARQUEE_ROLLING
        setType(type)
    }
    /**
     * Pixels scrolled so far; moveMarquee places the text at hsvWidthPixel - moveDistance, so 0
     * puts the text's left edge at the container's right edge.
     */
    private var moveDistance: Int = 0
    private var rollingAnimator: ObjectAnimator? = null
    /**
     * Pixels moved per 60 ms tick, where 0 stops scrolling; it equals the dialog's float value
     * times 66, so 1.5 gives 99.
     */
    private var speed: Int = 0
    /**
     * Length of the scrolling axis, which is the screen height in portrait because the container
     * is rotated.
     */
    private var hsvWidthPixel: Int = 0
    private var hsvHeightPixel: Int = 0
    private var locked = false
    private var marqueePortrait = true
    /**
     * Keeps onCreate's post and onResume from starting a second loop; onPause clears it.
     */
    private var animatorRunning = false
    private var configBean: MarqueeConfig? = null
    private var bottomPanelShowing = true
    private var videoBgPlayer: VideoBgHelper? = null

    /**
     * The loop wraps once the text has fully left the view. For example, with a 500 px wide text,
     * a 1080 px container and speed 33, moveDistance reaches 1584 > 1580 on tick 48, resets to 0,
     * and the text re-enters from the right edge.
     */
    private val executeRunnable = Runnable {
        if (isDestroy()) return@Runnable
        moveDistance += speed
        if (moveDistance > findViewById<TextView>(R.id.tv_content).width + hsvWidthPixel) {
            moveDistance = 0
        }
        moveMarquee()
    }

    /**
     * Applies the stored config to the views and to uploadConfig; it must run before updateLayout,
     * which reads marqueePortrait and speed.
     */
    private fun initConfig() {
        dataHelper.loadConfig()
        val config = dataHelper.getConfig()
        speed = config.getSpeed()
        // The upload speed is the dialog's scale, so a stored speed of 132 is sent as "2.0".
        uploadConfig.setSpeed((speed.toFloat() / 66).toString())
        marqueePortrait = config.isPortrait()
        uploadConfig.setPortrait(marqueePortrait)
        val (first, second) = config.getFontPair()
        uploadConfig.setFontId(second)
        var typeface = dataHelper.getTypeface(first)
        // An unusable font is cleared from both the cache and the config, so later reads fall back
        // to the default font.
        if (typeface == null) {
            CacheHelper.putString(ContextUtils.context(), "font_face", "")
            config.setFontFace("")
        }
        findViewById<TextView>(R.id.tv_content).typeface = typeface
        findViewById<TextView>(R.id.tv_content).textSize = DensityUtils.toPx(config.getTextSize())
        uploadConfig.setTextSize("${config.getTextSize()}")
        val textColor = config.getFontColorIndex()
        val textColors = MarqueeConstants.sTextColorArray
        // An out-of-range color index leaves the layout's text color in place and sets no upload
        // color.
        if (textColor >= 0 && textColors.size > textColor) {
            val container = MarqueeConstants.sTextColorArray[textColor]
            findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor(container))
            uploadConfig.setTextColor(container)
        }
        // Text passed in the intent wins over the stored content. Its check is asynchronous, and
        // if it passes, callback shows it and also fades the lock icon and slides the panel, as
        // after a commit.
        val rollingText = intent?.getStringExtra("rolling_text")
        if (StringUtils.isNotEmpty(rollingText)) {
            dataHelper.checkInputLegal(rollingText!!, this)
        } else {
            val text = config.getContent()
            if (StringUtils.isNotEmpty(text)) initShowText(text)
        }
        // The stored background is either a video path or a color index string, and it is tried as
        // a video first.
        val (background, bgIndex) = config.getFilePair()
        val videoBg = File(background)
        if (videoBg.exists() && dataHelper.isValidVideo(videoBg.name)) {
            playVideo(background)
            uploadConfig.setVideoBgId(bgIndex)
        } else {
            val bgCache = StringUtils.parseInt(background)
            // A stored string that parses to 0 but is not literally "0" is written back as "0" in
            // both storage and config.
            if (bgCache == 0 && bgCache.toString() != background) {
                dataHelper.saveConfig("bg_index", bgCache.toString())
                config.setBgIndex("$bgCache")
            }
            val bg = MarqueeConstants.sBgColorArray
            if (bgCache >= 0 && bg.size > bgCache) {
                val container = MarqueeConstants.sBgColorArray[bgCache]
                uploadConfig.setBgColor(container)
                findViewById<ConstraintLayout>(R.id.cl_container).setBackgroundColor(Color.parseColor(container))
            }
        }
        // Kept so the settings dialog receives it and the listener methods can update it in place.
        configBean = config
    }

    /**
     * Puts the text in both the banner and the input field, with the cursor at the end so the user
     * can continue typing.
     */
    private fun initShowText(text: String) {
        findViewById<TextView>(R.id.tv_content).text = text
        findViewById<EditText>(R.id.et_input_barrage).setText(text)
        findViewById<EditText>(R.id.et_input_barrage).setSelection(text.length)
        uploadConfig.setContent(text)
    }

    /**
     * In portrait the container takes the swapped screen size and is moved and rotated about its
     * center to cover the screen. On a 1080x2340 screen it becomes 2340x1080 with y=630 and
     * x=-630, then turns 90 degrees.
     */
    private fun updateLayout() {
        if (marqueePortrait) {
            hsvWidthPixel = ScreenUtils.getScreenHeight()
            hsvHeightPixel = ScreenUtils.getScreenWidth()
        } else {
            hsvWidthPixel = ScreenUtils.getScreenWidth()
            hsvHeightPixel = ScreenUtils.getScreenHeight()
        }
        findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).layoutParams =
                ConstraintLayout.LayoutParams(hsvWidthPixel, hsvHeightPixel)
        findViewById<LinearLayout>(R.id.ll_marquee_container).minimumWidth = hsvWidthPixel
        // When scrolling is stopped and moveDistance equals an old dimension, it is reset to the
        // new width, so hsvWidthPixel - moveDistance stays 0.
        if (speed == 0 && (moveDistance == hsvHeightPixel || moveDistance == hsvWidthPixel)) {
            moveDistance = hsvWidthPixel
        }
        val params = findViewById<LinearLayout>(R.id.ll_marquee_container).layoutParams as FrameLayout.LayoutParams
        if (marqueePortrait) {
            params.topMargin = 0
            params.bottomMargin = 0
            findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).y = ((hsvWidthPixel - hsvHeightPixel) / 2).toFloat()
            findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).x = ((hsvHeightPixel - hsvWidthPixel) / 2).toFloat()
            findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).rotation = 90f
        } else {
            // Landscape lifts the text by an eighth of the height, so a 1080 px height gives
            // margins of -135 and 135.
            params.topMargin = -hsvHeightPixel / 8
            params.bottomMargin = hsvHeightPixel / 8
            findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).y = 0f
            findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).x = 0f
            findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).rotation = 0f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rolling_barrage)
        initConfig()
        updateLayout()
        findViewById<HorizontalScrollView>(R.id.hsv_marquee_container).setOnTouchListener(this)
        findViewById<ImageView>(R.id.iv_marquee_setting).setOnClickListener(this)
        // Posting waits until tv_content is laid out, so its width is known before the wrap test
        // in executeRunnable uses it.
        findViewById<TextView>(R.id.tv_content).post {
            if (!animatorRunning) moveMarquee()
        }
        findViewById<ImageView>(R.id.iv_marquee_home).setOnClickListener(this)
        alphaOutAnimation.duration = 500
        findViewById<EditText>(R.id.et_input_barrage).setOnEditorActionListener(this)
        findViewById<EditText>(R.id.et_input_barrage).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_marquee_lock).setOnClickListener(this)
        EventTracker.getInstance().track("50000011", "page", "show")
    }

    /**
     * Restarts the loop that onPause stopped and resumes any background video.
     */
    override fun onResume() {
        super.onResume()
        if (!animatorRunning) moveMarquee()
        videoBgPlayer?.resume()
        // When isDefaultInputMethod is false, TYPE_NULL keeps the field from taking typed input,
        // and tapping it calls switchInputMethod instead.
        if (!DefaultInputMethodUtil.isDefaultInputMethod()) {
            findViewById<EditText>(R.id.et_input_barrage).inputType = InputType.TYPE_NULL
        } else {
            findViewById<EditText>(R.id.et_input_barrage).inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Removing the pending runnable ends the loop, and clearing animatorRunning lets onResume
     * start it again. Animator.pause exists only from API 19.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(executeRunnable)
        animatorRunning = false
        if (rollingAnimator != null
                && rollingAnimator!!.isRunning
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rollingAnimator?.pause()
        }
        videoBgPlayer?.pause()
    }

    /**
     * Cancels the animation and the pending tick so nothing touches the views after destruction.
     */
    override fun onDestroy() {
        rollingAnimator?.cancel()
        handler.removeCallbacks(executeRunnable)
        super.onDestroy()
    }

    /**
     * Each call animates one step and schedules the next one. With hsvWidthPixel 1080,
     * moveDistance 0 and speed 33, translationX goes from 1080 to 1047 in 60 ms. At speed 0 it
     * returns without posting, which ends the loop until onUpdateSpeed restarts it.
     */
    private fun moveMarquee() {
        if (speed == 0) return
        val currentX = hsvWidthPixel - moveDistance
        rollingAnimator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_content), "translationX",
            currentX.toFloat(), (currentX - speed).toFloat())
        rollingAnimator!!.duration = 60
        rollingAnimator!!.interpolator = LinearInterpolator()
        rollingAnimator?.start()
        handler.postDelayed(executeRunnable, 60)
        animatorRunning = true
    }


    /**
     * Consumes every touch so the scroll view never scrolls by hand, and lifting the finger acts
     * like a commit.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            commit()
            return true
        }
        return true
    }

    /**
     * Hiding the panel is always allowed, but showing it is allowed only while unlocked; the flag
     * flips only when an animation actually starts.
     */
    private fun slidePanel() {
        if (bottomPanelShowing) {
            slideOutAnimation.setAnimationListener(AnimationEndListener(findViewById<ConstraintLayout>(R.id.cl_bottom_panel)))
            findViewById<ConstraintLayout>(R.id.cl_bottom_panel).startAnimation(slideOutAnimation)
            bottomPanelShowing = !bottomPanelShowing
        } else if (!locked) {
            findViewById<ConstraintLayout>(R.id.cl_bottom_panel).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_bottom_panel).startAnimation(slideInAnimation)
            bottomPanelShowing = !bottomPanelShowing
        }
    }

    /**
     * An EditText's text is not null, so any editor action commits.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (findViewById<EditText>(R.id.et_input_barrage).text != null) {
            commit()
            true
        } else false
    }

    /**
     * When the panel is already hidden, or no check was started, the lock icon and panel toggle at
     * once. When isLegal starts a check, the toggling waits until a legal result reaches callback.
     * For example, with the panel shown and the text unchanged, the panel simply hides.
     */
    private fun commit() {
        if (!bottomPanelShowing || !isLegal()) {
            toggleLock()
            slidePanel()
            ScreenUtils.hideSoftInput(this)
        }
    }

    /**
     * Starts the legality check when the input is non-empty and differs from the shown text.
     */
    private fun isLegal(): Boolean {
        val input = findViewById<EditText>(R.id.et_input_barrage).text?.toString()?.trim()
        if (!StringUtils.isEmpty(input) &&
                input != findViewById<TextView>(R.id.tv_content).text?.toString()) {
            // A true result means only that a check was started; the verdict arrives later in
            // callback.
            dataHelper.checkInputLegal(input, this)
            return true
        }
        return false
    }

    /**
     * Content is saved before the destroy check, so a legal result is kept even if the views are
     * gone. An illegal result shows a toast, clears the field and keeps the panel open.
     */
    override fun callback(legal: Boolean, input: String?) {
        if (legal) {
            dataHelper.saveConfig("content", input)
            if (isDestroy()) return
            // A null input is sent as the literal string "null".
            uploadConfig.setContent(input ?: "null")
            findViewById<TextView>(R.id.tv_content).text = input
            toggleLock()
            slidePanel()
            ScreenUtils.hideSoftInput(this)
            return
        }
        if (isDestroy()) return
        ToastUtils.show("您输入的文字包含敏感词，请重试")
        findViewById<EditText>(R.id.et_input_barrage).setText("")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Hides the panel and fades the lock icon before opening the dialog, which reports
            // changes back through this activity's listener methods.
            R.id.iv_marquee_setting -> {
                toggleLock()
                slidePanel()
                val dialog = MarqueeSettingMiYuDialog()
                dialog.setUpdateListener(this).setDataHelper(dataHelper).setConfigBean(configBean)
                        .setActivity(this).show(supportFragmentManager)
                dialog.setOnDialogDismissListener(this)
                EventTracker.getInstance().track("50000012", "entry", "click")
            }
            // Flips the lock, fades the icon only when locking, and lets slidePanel hide the
            // panel, or show it again after unlocking. When locking, the slide-out is also started
            // a second time directly and the icon switches to the lock image.
            R.id.iv_marquee_lock -> {
                locked = !locked
                if (locked) toggleLock()
                slidePanel()
                findViewById<ImageView>(R.id.iv_marquee_lock).setImageResource(
                    if (locked) {
                        slideOutAnimation.setAnimationListener(AnimationEndListener(findViewById<ConstraintLayout>(R.id.cl_bottom_panel)))
                        findViewById<ConstraintLayout>(R.id.cl_bottom_panel).startAnimation(slideOutAnimation)
                        R.drawable.ic_lock_marquee
                    } else R.drawable.ic_unlock_marquee)
            }
            R.id.iv_marquee_home -> {
                EventTracker.getInstance().track("50000013", "entry", "click")
                finish()
            }
            R.id.et_input_barrage -> {
                DefaultInputMethodUtil.switchInputMethod(this)
            }
        }
    }

    /**
     * Fades the lock icon out when it is visible and in otherwise, based on its visibility at the
     * time of the call.
     */
    private fun toggleLock() {
        if (findViewById<ImageView>(R.id.iv_marquee_lock).visibility == View.VISIBLE) {
            alphaOutAnimation.setAnimationListener(AnimationEndListener(findViewById<ImageView>(R.id.iv_marquee_lock)))
            findViewById<ImageView>(R.id.iv_marquee_lock).startAnimation(alphaOutAnimation)
        } else {
            alphaInAnimation.setAnimationListener(AnimationEndListener(findViewById<ImageView>(R.id.iv_marquee_lock)))
            findViewById<ImageView>(R.id.iv_marquee_lock).startAnimation(alphaInAnimation)
        }
    }

    /**
     * uploadConfig is updated even when the direction is unchanged; the stored value is "port" for
     * portrait and empty for landscape.
     */
    override fun onUpdateDirection(portrait: Boolean) {
        uploadConfig.setPortrait(portrait)
        if (marqueePortrait == portrait) return
        dataHelper.saveConfig("direction", if (portrait) "port" else "")
        marqueePortrait = portrait
        updateLayout()
    }

    /**
     * The dialog value is scaled by 66, so 0.5 becomes 33. A stopped loop has no pending runnable
     * and is restarted here, with speed assigned first because moveMarquee returns at 0. A running
     * loop picks up the new speed on its next tick.
     */
    override fun onUpdateSpeed(speed: Float) {
        val current = (speed * 66).toInt()
        if (this.speed == current) return
        configBean?.setSpeed(current)
        uploadConfig.setSpeed(speed.toString())
        dataHelper.saveConfig("speed", "$current")
        if (this.speed == 0 && current != 0) {
            this.speed = current
            moveMarquee()
        }// 0 is for stopping, otherwise value rolling speed
        this.speed = current
    }

    /**
     * Stored as "name#position"; the config and storage are updated before the destroy check, and
     * the view only after it.
     */
    override fun onUpdateFont(fontName: String, position: Int) {
        configBean?.setFontFace("$fontName#$position")
        dataHelper.saveConfig("font_face", "$fontName#$position")
        uploadConfig.setFontId(position.toString())
        if (isDestroy()) return
        val typeFace = dataHelper.getTypeface(fontName)
        if (findViewById<TextView>(R.id.tv_content).typeface == typeFace) return
        findViewById<TextView>(R.id.tv_content).typeface = typeFace
    }

    /**
     * While locked, the back key does nothing.
     */
    override fun onBackPressed() {
        if (locked) return
        super.onBackPressed()
    }

    /**
     * Compares the converted pixel size with the current size so that an unchanged value is
     * neither saved nor reapplied, though uploadConfig is always updated.
     */
    override fun onUpdateTextSize(size: Float) {
        val px = DensityUtils.toPx(size)
        uploadConfig.setTextSize("$size")
        if (findViewById<TextView>(R.id.tv_content).textSize == px) return
        configBean?.setTextSize(size)
        dataHelper.saveConfig("font_size", "$size")
        findViewById<TextView>(R.id.tv_content).textSize = px
    }

    /**
     * Saves the index, then skips setTextColor when the view already holds the same color list.
     */
    override fun onUpdateTextColor(position: Int) {
        configBean?.setFontColorIndex(position)
        dataHelper.saveConfig("font_color", "$position")
        val container = MarqueeConstants.sTextColorArray[position]
        uploadConfig.setTextColor(container)
        val currentTextColor = ColorStateList.valueOf(Color.parseColor(container))
        if (currentTextColor == findViewById<TextView>(R.id.tv_content).textColors) return
        findViewById<TextView>(R.id.tv_content).setTextColor(currentTextColor)
    }

    /**
     * Switching to a solid color pauses any video, hides its container and marks the upload video
     * id as "null".
     */
    override fun onUpdateBg(position: Int) {
        dataHelper.saveConfig("bg_index", "$position")
        val bgColor = MarqueeConstants.sBgColorArray[position]
        findViewById<ConstraintLayout>(R.id.cl_container).setBackgroundColor(Color.parseColor(bgColor))
        uploadConfig.setBgColor(bgColor)
        configBean?.setBgIndex("$position")
        videoBgPlayer?.pause()
        uploadConfig.setVideoBgId("null")
        findViewById<FrameLayout>(R.id.fl_video_container).visibility = View.GONE
    }

    /**
     * The black background sits behind the video. The "path#position" value saved here is what
     * getFilePair later reads in initConfig.
     */
    override fun onUpdateVideoBg(path: String, position: Int) {
        findViewById<ConstraintLayout>(R.id.cl_container)?.setBackgroundResource(R.color.black)
        uploadConfig.setBgColor("null")
        uploadConfig.setVideoBgId(position.toString())
        dataHelper.saveConfig("bg_index", "$path#$position")
        configBean?.setBgIndex("$path#$position")
        playVideo(path)
    }

    /**
     * The helper is created once, on the first call, and reused for later paths.
     */
    private fun playVideo(path: String) {
        if (isDestroy()) return
        findViewById<FrameLayout>(R.id.fl_video_container).visibility = View.VISIBLE
        if (videoBgPlayer == null) videoBgPlayer = VideoBgHelper(this, findViewById(R.id.fl_video_container))
        videoBgPlayer?.playVideo(path)
    }
}
