/*
 * Animates three emoji icons from the view_marquee_emoji_tab layout so that they bob up and down
 * with the same amplitude and period but different phases. startAnimation builds one endlessly
 * repeating AnimatorSet and keeps it in mRepeatAnimationSet. Later calls resume or restart that
 * set instead of building a new one. onResume starts it after layout, pauseAnim pauses or cancels
 * it, and destroy cancels it.
 */
package com.ralberen.keyboard.marquee.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralberen.keyboard.R
import kotlinx.android.synthetic.main.view_marquee_emoji_tab.view.*

/**
 * 情绪
 */
class MainTabMiYuEmojiView : FrameLayout {
    private var mRepeatAnimationSet: AnimatorSet? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initContent()
    }

    private fun initContent() {
        FrameLayout.inflate(context, R.layout.view_marquee_emoji_tab, this)
    }

    private fun startAnimation() {
        // Resume the existing set if it is paused, start it if it is idle; otherwise build the
        // bobbing animations
        mRepeatAnimationSet?.let {
            if (it.isPaused) {
                it.resume()
                return
            }
            if (!it.isRunning) {
                it.start()
                return
            }
        }
        // The amplitude is a third of icon 1's height, for example 90 px gives keyframes 30, 0,
        // -30, 0, 30. With a linear interpolator the 2000 ms loop spends 500 ms on each segment.
        val animator1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_emoji_icon_1), "translationY", (this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f), 0f, -(this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f),0f, (this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f)).apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000
            interpolator = LinearInterpolator()
        }
        // Icon 2 uses icon 1's height and starts at rest moving down, so it trails icon 1 by 500
        // ms, a quarter cycle.
        val animator2 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_emoji_icon_2), "translationY", 0f, (this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f), 0f,-(this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f),0f).apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000
            interpolator = LinearInterpolator()
        }

        // Icon 3's keyframes are icon 1's negated, so the two always move in opposite directions.
        val animator3 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_emoji_icon_3), "translationY", -(this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f), 0f, (this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f),0f, -(this@MainTabMiYuEmojiView.iv_emoji_icon_1.height / 3f)).apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000
            interpolator = LinearInterpolator()
        }

        // The set is stored so that later calls resume, pause or cancel these same animators. The
        // amplitudes stay as they were computed here.
        mRepeatAnimationSet = AnimatorSet().apply {
            playTogether(animator2, animator1, animator3)
            start()
        }
    }

    fun onResume() {
        // Posting defers the build until after layout, so the icon heights are measured. With a
        // height of 0 every offset would be 0, and the stored set would keep those offsets.
        post { startAnimation() }
    }

    fun pauseAnim() {
        mRepeatAnimationSet?.let {
            if (it != null && it.isRunning) {
                // AnimatorSet.pause needs API 19. Below that the set is cancelled, so it is no
                // longer running, and the next startAnimation calls start() on it again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    it.pause()
                } else {
                    it.cancel()
                }
            }
        }
    }

    fun destroy() {
        // The set stays stored after cancel, so a later onResume starts it again from the first
        // keyframe.
        mRepeatAnimationSet?.cancel()
    }

}
