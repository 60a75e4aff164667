/*
 * Shows a swipeable header of images with a line-style page indicator, and advances the pages
 * automatically while the view is attached to a window. The constructor inflates the layout,
 * builds one FIT_XY ImageView per drawable in imageIds, hands them to the pager adapter and binds
 * the indicator to the pager. Attaching starts a CountDownTimer that ends on a GUIDE_SWITCH_TIMING
 * boundary counted from the "Business_app_first_open" process value. Each finished timer starts a
 * new one for a full period, and detaching cancels the current timer. Touching the pager holds off
 * automatic advancing for a while, and every page selection is sent to EventTracker with its
 * 1-based position.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity.view

import android.content.Context
import android.os.CountDownTimer
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.PhraseVipAdapter
import com.ralberen.keyboard.constants.AppConstants
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import kotlinx.android.synthetic.main.view_phrase_guide_goods_comment_head.view.*

/**
 * @className：PhraseBulletGuideHead   小窗VIP引导
 */
class PhraseBulletGuideHead @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    // One page per drawable. The size of this list also sets the offscreen page limit and the
    // indicator count, and it is the fallback page count when the adapter is null.
    private var imageIds: List<Int> = arrayListOf(
        R.drawable.ic_phrase_bullet_guide_image_phrase_v2_1,
        R.drawable.ic_phrase_bullet_guide_image_phrase_v2_2,
        R.drawable.ic_phrase_bullet_guide_image_phrase_v2_3,
        R.drawable.ic_phrase_bullet_guide_image_phrase_v2_4,
    )
    // Holds the running timer so onDetachedFromWindow can cancel it. Each call to
    // startCountDownTime replaces it.
    private var countDownTimer: CountDownTimer? = null

    // Set to false by a touch on the pager and set back to true by the next timer tick.
    private var autoSwitchImages: Boolean = true
    // The number of qualifying seconds still to skip before automatic advancing resumes.
    private var pauseAutoNum = 0
    private var imagePageAdapter: PhraseVipAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_phrase_guide_goods_comment_head, this)
        imagePageAdapter = PhraseVipAdapter()
        view_pager_image?.adapter = imagePageAdapter
        // With four images this keeps every page alive, so swiping never rebuilds an image view.
        view_pager_image?.offscreenPageLimit = imageIds.size
        // The listener returns the pager's own onTouchEvent result, so swiping still works while
        // it marks the user interaction.
        view_pager_image?.setOnTouchListener { v, event ->
            autoSwitchImages = false
            v.performClick()
            v.onTouchEvent(event)
        }
        // The adapter is already set on the pager here, which ViewPagerHelper.bind in
        // initIndicator relies on. initData fills that same adapter afterwards.
        initIndicator()
        initData()
    }

    /**
     * 切换图片指示器
     */
    private fun initIndicator() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.setMargin(DensityUtils.dp2px(10))
        commonNavigator.setLeftPadding(DensityUtils.dp2px(10))
        commonNavigator.setRightPadding(DensityUtils.dp2px(10))
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return imageIds.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)

                colorTransitionPagerTitleView.setPadding(
                    DensityUtils.dp2px(3),
                    0,
                    DensityUtils.dp2px(3),
                    0
                )
                // getCount returns imageIds.size, so this always holds. Titles stay empty and only
                // the indicator line is visible.
                if (index < imageIds.size) {
                    colorTransitionPagerTitleView.text = ""
                }
                colorTransitionPagerTitleView.minScale = 0.88f
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth = DensityUtils.dp2px(14)
                indicator.lineHeight = DensityUtils.dp2px(7)
                indicator.yOffset =
                    DensityUtils.dp2px(1)
                indicator.roundRadius =
                    ScreenUtils.dp2px(30f)
                // All four colours are the same white, so the indicator keeps one colour on every
                // page.
                val white = AppUtil.getContext().resources.getColor(R.color.white)
                indicator.setColors(
                    white, white,
                    white,
                    white
                )
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator =
                    DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        magic_indicator_image?.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator_image, view_pager_image)
        // The listener fires for swipes and for timer-driven advances, so both kinds of switch are
        // tracked.
        view_pager_image?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                EventTracker.getInstance().track(
                    "80000297",
                    "entry",
                    "",
                    "",
                    (position + 1).toString(),
                    "click"
                )
            }
        })
    }

    private fun initData() {
        val imageHeadViews = arrayListOf<View>()
        for (id in imageIds) {
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader.display(context, imageView, id)
            imageHeadViews.add(imageView)
        }
        imagePageAdapter?.setData(imageHeadViews)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Worked example: with a period of 60000 ms and 130000 ms since first open, 130000 % 60000
        // = 10000, so the timer runs 50000 ms and ends on a period boundary. A missing cache value
        // defaults to 0, which makes the elapsed time the current epoch milliseconds.
        startCountDownTime(
            AppConstants.GUIDE_SWITCH_TIMING.value() - (System.currentTimeMillis() -
                    CacheHelper.getProcessLong(
                        AppUtil.getApplicationContext(),
                        "Business_app_first_open",
                        0L
                    )) % AppConstants.GUIDE_SWITCH_TIMING.value()
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
    }

    private fun startCountDownTime(time: Long = 0L) {
        try {
            var currentPagePosition = 0
            countDownTimer = object : CountDownTimer(time, 10) {
                override fun onTick(millisUntilFinished: Long) {
                    // This is the remaining whole seconds modulo 60. For example, 45990 ms gives
                    // 45, which qualifies because 45 % 3 is 0.
                    val currentSecond: Long = millisUntilFinished / 1000 % 60
                    if (isAttachedToWindow) {
                        // A touch clears the flag; the next tick restores it and holds off
                        // switching for the next 5 qualifying seconds.
                        if (!autoSwitchImages) {
                            autoSwitchImages = true
                            pauseAutoNum = 5
                        }
                        // Ticks arrive about 100 times per second, so this keeps it to one
                        // step per qualifying second. It starts at 0 for each new timer,
                        // so second 0 is skipped until another qualifying second has passed.
                        if (currentSecond % 3 == 0L && currentPagePosition != currentSecond.toInt()) {
                            currentPagePosition = currentSecond.toInt()
                            // Decrements once per qualifying second, not on every 10 ms tick.
                            if (pauseAutoNum-- <= 0) {
                                run {
                                    view_pager_image?.let {
                                        var itemCur: Int = view_pager_image?.currentItem ?: 0
                                        val pagerAdapter = view_pager_image?.adapter
                                        // Falls back to the image count when the pager has no
                                        // adapter.
                                        val count = pagerAdapter?.count ?: imageIds.size
                                        itemCur += 1
                                        // Wraps from the last page to the first. For example, from
                                        // index 3 of 4 pages, 4 % 4 = 0.
                                        it.currentItem = itemCur % count
                                    }
                                }
                            }
                        }
                    } else {
                        // While the view is not attached, any pending pause is dropped.
                        pauseAutoNum = 0
                    }
                }

                override fun onFinish() {
                    // Restarts with a full period, replacing countDownTimer with the new timer and
                    // starting a fresh currentPagePosition of 0.
                    startCountDownTime(AppConstants.GUIDE_SWITCH_TIMING.value())
                }
            }
            countDownTimer?.start()
        } catch (e: Exception) {
            // Any exception while creating or starting the timer is only printed, so the view
            // stays without an automatic switcher until the next attach.
            e.printStackTrace()
        }
    }
}
