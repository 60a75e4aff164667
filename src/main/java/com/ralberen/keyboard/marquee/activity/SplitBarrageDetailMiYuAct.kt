/*
 * Shows the strings passed in the "items" extra as pages of a full-screen ViewPager, turns the
 * pages automatically on a timer, and marks the current page with dot indicators. Tapping the
 * screen shows or hides the back and settings buttons. onCreate checks the extra, connects the
 * adapter and the dot listener, applies the stored config and animates the panel. After that,
 * onResume and onPause start and stop a chain of delayed main-handler posts. The settings dialog
 * reports changes through the listener callbacks. These save each value through mDataHelper and
 * mirror it into mConfigBean, mUploadConfigBean and the views, while mCurrentSpeed controls the
 * timer.
 */
package com.ralberen.keyboard.marquee.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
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
import com.ralberen.keyboard.marquee.adapter.BarragePagerAdapter
import com.ralberen.keyboard.marquee.view.MarqueeSplitSettingMiYuDialog
import com.ralberen.keyboard.view.BaseDialogFragment
import com.cyralin.llibrary.utils.HandlerUtils
import com.cyralin.llibrary.utils.text.StringUtils
import kotlinx.android.synthetic.main.activity_barrage_detail.*
import kotlin.math.abs

@Suppress("DEPRECATION")
class SplitBarrageDetailMiYuAct : BaseActivity(), View.OnClickListener, MarqueeSettingListener,
    BaseDialogFragment.OnDialogDismissListener {

    /**
     * Built by initConfig and passed to the settings dialog. The update callbacks change this same
     * object, so the dialog and this screen share one state.
     */
    private var mConfigBean: MarqueeConfig? = null
    private var mVideoBgHelper: VideoBgHelper? = null
    private var mDownY: Int = 0
    /**
     * Index of the page the auto-turn timer last moved to. It counts only timer moves, so it is
     * not updated when the user swipes.
     */
    private var mCurrentP: Int = 0
    private var mDownX: Int = 0
    private var mPageAdapter: BarragePagerAdapter? = null
    private val mDataHelper = MarqueeDataHelper()
    /**
     * Delay in milliseconds between automatic page turns. A value of 0 stops startLoop from
     * posting again, which halts the timer.
     */
    private var mCurrentSpeed = 2000
    /**
     * Filled by initDots with the five dot views from the layout. Index i belongs to item i.
     */
    private val mDotsList = ArrayList<View>()

    private val mUploadConfigBean = MarqueeUploadBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barrage_detail)
        // A missing or empty list finishes the activity before any view is connected, so the code
        // after this point can assume size is at least 1.
        val stringArrayListExtra = intent?.getStringArrayListExtra("items")
        if (stringArrayListExtra == null) {
            finish()
            return
        }
        val size = stringArrayListExtra.size
        if (size == 0) {
            finish()
            return
        }
        iv_back.setOnClickListener(this)
        iv_marquee_land_setting.setOnClickListener(this)
        mPageAdapter = BarragePagerAdapter(stringArrayListExtra)
        vp_split_barrage.adapter = mPageAdapter

        vp_split_barrage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Maps the pager position onto an item index. For example, with 3 items, position
                // 4 gives dot 1. An index of 5 or more matches no dot, so every dot turns grey.
                val realIndex = position % size
                mDotsList.forEachIndexed { index, view ->
                    if (index == realIndex) {
                        view.setBackgroundResource(R.drawable.ic_white_dots)
                    } else {
                        view.setBackgroundResource(R.drawable.ic_grave_dots)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        initDots(size)

        // Runs after the adapter is set, because initConfig pushes the font and text color into
        // mPageAdapter.
        initConfig()
        togglePanel()

        mUploadConfigBean.type = MarqueeConstants.MARQUEE_SPLIT
        // The items are stored as one string joined with "#". For example, ["a","b"] becomes
        // "a#b".
        mUploadConfigBean.content = stringArrayListExtra.joinToString("#")
        EventTracker.getInstance().track("50000009", "page", "show")
    }

    // A short tap is routed to the control under it, or toggles the panel
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x.toInt()
                mDownY = ev.y.toInt()
            }

            MotionEvent.ACTION_UP -> {
                // Movement under 100 px on both axes counts as a tap. A tap is handled here and
                // consumed, so the pager never sees that UP event. Longer moves fall through as
                // swipes.
                if (abs(ev.x - mDownX) < 100 && abs(ev.y - mDownY) < 100) {
                    if (clickInView(ev, iv_back)) {
                        onClick(iv_back)
                    } else if (clickInView(ev, iv_marquee_land_setting)) {
                        onClick(iv_marquee_land_setting)
                    } else {
                        onClick(v_for_click)
                    }
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the event's coordinates with the view's position inside its parent. The comparisons
     * are strict, so a touch exactly on an edge misses, and a hidden view never matches.
     */
    private fun clickInView(ev: MotionEvent, view: View) =
        view.visibility == View.VISIBLE
                && ev.x > view.x
                && ev.x < view.x + view.width
                && ev.y > view.y
                && ev.y < view.y + view.height

    /**
     * The visibility of iv_back alone decides whether both buttons fade out or fade in.
     */
    private fun togglePanel() {
        if (iv_back.visibility == View.VISIBLE) {
            startExitAnim(iv_back)
            startExitAnim(iv_marquee_land_setting)
        } else {
            startEnterAnim(iv_back)
            startEnterAnim(iv_marquee_land_setting)
            EventTracker.getInstance().track("50000010", "entry", "show")
        }
    }

    private fun startExitAnim(view: View) {
        val outAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_out)
        outAnim.duration = 500L
        outAnim.setAnimationListener(AnimationEndListener(view))
        view.startAnimation(outAnim)
    }

    private fun startEnterAnim(view: View) {
        val outAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_in)
        outAnim.duration = 500L
        outAnim.setAnimationListener(AnimationEndListener(view))
        view.startAnimation(outAnim)
    }

    private fun initConfig() {
        val config = mDataHelper.config
        // The split-specific saved speed replaces the speed in the general config before it is
        // copied into mCurrentSpeed.
        config.speed = mDataHelper.splitSpeed
        mCurrentSpeed = config.speed

        val (fontFaceName, fontSizeIndex) = config.fontPair
        mUploadConfigBean.fontSize = fontSizeIndex

        val typeface = mDataHelper.getTypeface(fontFaceName)
        // An unknown font name clears the saved font_face, but the null typeface is still passed
        // to the adapter.
        if (typeface == null) {
            mDataHelper.saveConfig("font_face", "")
        }
        mPageAdapter?.setFontFace(typeface)

        val fontColorIndex = config.fontColorIndex
        val size = MarqueeConstants.sTextColorArray.size
        // An index outside the color table leaves the adapter's text color and the upload
        // textColor unchanged.
        if (fontColorIndex in 0 until size) {
            val colorString = MarqueeConstants.sTextColorArray[fontColorIndex]
            mUploadConfigBean.textColor = colorString
            mPageAdapter?.setTextColor(Color.parseColor(colorString))
        }

        val bgIndex =
            StringUtils.parseInt(config.bgIndex)
        val bgColorSize = MarqueeConstants.sBgColorArray.size
        if (bgIndex in 0 until bgColorSize) {
            val colorString = MarqueeConstants.sBgColorArray[bgIndex]
            cl_container.setBackgroundColor(Color.parseColor(colorString))
            mUploadConfigBean.bgColor = colorString
        }
        config.bgIndex = bgIndex.toString()

        mConfigBean = config
    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    private fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        startLoop()
        mVideoBgHelper?.resume()
    }

    /**
     * Posts one tick. mRollingHandler calls this again after each page turn, so the chain
     * continues until onPause removes the callback or the speed becomes 0.
     */
    private fun startLoop() {
        if (mCurrentSpeed != 0) {
            HandlerUtils.getMainHandler().postDelayed(
                mRollingHandler,
                mCurrentSpeed.toLong()
            )
        }
    }

    override fun onPause() {
        super.onPause()
        mVideoBgHelper?.pause()
        HandlerUtils.getMainHandler()
            .removeCallbacks(mRollingHandler)
    }

    override fun onDestroy() {
        mDotsList.clear()
        mVideoBgHelper?.release()
        mVideoBgHelper?.release()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_marquee_land_setting -> {
                EventTracker.getInstance().track("50000010", "entry", "click")
                val dialog =
                    MarqueeSplitSettingMiYuDialog()
                dialog.setListener(this)
                    .setDataHelper(mDataHelper)
                    .setConfig(mConfigBean)
                    .show(supportFragmentManager)
                dialog.setOnDismissListener(this)
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.v_for_click -> {
                togglePanel()
            }
        }
    }

    override fun onUpdateSpeed(speedFactor: Float) {
        // Turns the dialog's factor into a delay. For example, a factor of 1.5 gives 3000 ms, and
        // 0 stops the timer after the post already pending.
        val speed =
            (2000 * speedFactor).toInt()
        mUploadConfigBean.speed = speedFactor.toString()
        if (mCurrentSpeed == speed) return
        mConfigBean?.speed = speed
        mDataHelper.saveConfig(MarqueeConstants.SPLIT_SPEED, speed.toString())
        // When the speed goes from 0 to a nonzero value, the chain has already stopped, so it must
        // be restarted here. Other changes take effect from the next post.
        if (mCurrentSpeed == 0 && speed != 0) {
            mCurrentSpeed = speed
            startLoop()
        }
        mCurrentSpeed = speed
    }

    override fun onUpdateFont(fontName: String, fontSizeIndex: Int) {
        // Saved in the form name#sizeIndex. For example, font "x" with size 2 is saved as "x#2".
        val fontPair = fontName + "#" + fontSizeIndex
        mDataHelper.saveConfig("font_face", fontPair)
        mUploadConfigBean.fontSize = fontSizeIndex.toString()
        // The setting is saved even if the activity is already destroyed. Only the updates to
        // config and adapter are skipped.
        if (isDestroy) return
        mConfigBean?.fontFace = fontPair
        val typeface = mDataHelper.getTypeface(fontName)
        mPageAdapter?.setFontFace(typeface)
    }

    override fun onUpdateTextColor(index: Int) {
        mConfigBean?.fontColorIndex = index
        mDataHelper.saveConfig(
            "font_color",
            index.toString()
        )
        // The index is used directly as a position in the text color table, with no range check as
        // in initConfig.
        val colorString = MarqueeConstants.sTextColorArray[index]
        mUploadConfigBean.textColor = colorString
        mPageAdapter?.setTextColor(Color.parseColor(colorString))
    }

    override fun onUpdateBg(index: Int) {
        mDataHelper.saveConfig("bg_index", index.toString())
        val colorString = MarqueeConstants.sBgColorArray[index]
        cl_container.setBackgroundColor(Color.parseColor(colorString))
        mUploadConfigBean.bgColor = colorString.toString()
        mConfigBean?.bgIndex = index.toString()
        // Picking a solid color pauses any video background and hides its container, so the color
        // shows through.
        mVideoBgHelper?.pause()
        fl_video_container.visibility = View.GONE
    }

    override fun onUpdateTextSize(textSizeFactor: Float) {
    }

    override fun onUpdateDirection(isPort: Boolean) {
    }

    override fun onUpdateVideoBg(path: String, fontSizeIndex: Int) {
    }

    private fun showVideoBg(url: String) {
        if (isDestroy) return
        fl_video_container.visibility = View.VISIBLE
        if (mVideoBgHelper == null) {
            mVideoBgHelper =
                VideoBgHelper(this, fl_video_container)
        }
        mVideoBgHelper!!.playVideo(url)
    }

    override fun isFullScreen() = true

    // Advances the pager one page per tick while more than one page exists
    private val mRollingHandler = object : Runnable {
        override fun run() {
            // With a single page the method returns without calling startLoop, so the timer stops
            // for good.
            if (mPageAdapter?.count == 1) return
            mCurrentP++
            if (mCurrentP >= mPageAdapter?.count ?: 0) {
                mCurrentP = 0
            }
            vp_split_barrage.setCurrentItem(mCurrentP)
            startLoop()
        }
    }

    /**
     * The layout has five dots. Each is hidden first, and only the first min(size, 5) are shown,
     * so items past the fifth get no dot.
     */
    private fun initDots(size: Int) {
        mDotsList.add(v_dots_1)
        mDotsList.add(v_dots_2)
        mDotsList.add(v_dots_3)
        mDotsList.add(v_dots_4)
        mDotsList.add(v_dots_5)
        mDotsList.forEach {
            hideView(it)
        }
        for (i in 0 until size) {
            if (i in mDotsList.indices) {
                showView(mDotsList[i])
            }
        }
    }

    override fun onDismiss() {
    }

    override fun isHideNativeBar(): Boolean {
        return true
    }

}
