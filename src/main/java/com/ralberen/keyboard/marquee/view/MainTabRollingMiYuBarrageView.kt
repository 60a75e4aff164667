package com.ralberen.keyboard.marquee.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.ralberen.keyboard.core.MarqueeDataHelper

/**
 * The rolling barrage tile of the marquee hub: the saved rolling text (or the tile's name)
 * crossing the tile from right to left while the screen is shown.
 */
class MainTabRollingMiYuBarrageView : FrameLayout {
    private val textView = TextView(context)
    private var animator: ObjectAnimator? = null

    constructor(context: Context) : super(context) {
        initContent()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initContent()
    }

    private fun initContent() {
        setBackgroundColor(Color.BLACK)
        textView.setTextColor(Color.parseColor("#99FE02"))
        textView.textSize = 24f
        textView.setSingleLine()
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    fun onResume() {
        val content = MarqueeDataHelper().config.content
        textView.text = if (content.isNullOrEmpty()) "滚动弹幕" else content
        // Posted so the widths are known after layout.
        post {
            animator?.cancel()
            animator = ObjectAnimator.ofFloat(textView, "translationX", width.toFloat(), -textView.width.toFloat()).apply {
                duration = 4000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    fun onPause() {
        animator?.cancel()
    }

    fun destroy() {
        animator?.cancel()
        animator = null
    }
}
