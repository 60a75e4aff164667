/*
 * Builds its whole view in code: a black frame holding one square image, whose horizontal offset
 * is driven by an animator. onResume starts the animator and onPause cancels it, so the image
 * moves only while the screen is in the foreground.
 */
package com.ralberen.keyboard.marquee.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralberen.keyboard.activity.base.BaseActivity
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ScreenUtils

/**
 * Full-screen marquee of one emoji (the "url" extra): the picture crosses a black screen from
 * right to left, again and again; a tap closes it.
 */
class MarqueeEmojiDetailMiYuAct : BaseActivity() {
    private var animator: ObjectAnimator? = null

    override fun isFullScreen(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.setBackgroundColor(Color.BLACK)
        val image = ImageView(this)
        // The image is a square half the screen wide; on a 1080 px screen it is 540 px.
        val size = ScreenUtils.getScreenWidth() / 2
        container.addView(image, FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL))
        setContentView(container)
        container.setOnClickListener { finish() }
        val url = intent?.getStringExtra("url") ?: ""
        if (url.endsWith(".gif")) ImageLoader.loadGif(this, image, url, -1) else ImageLoader.loadImage(this, image, url, 0)
        // translationX runs from the screen width, with the image just past the right edge, to
        // minus its size, where it has fully left on the left; each 4 s pass starts again from the
        // right.
        animator = ObjectAnimator.ofFloat(image, "translationX", ScreenUtils.getScreenWidth().toFloat(), -size.toFloat()).apply {
            duration = 4000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    override fun onResume() {
        super.onResume()
        animator?.start()
    }

    override fun onPause() {
        super.onPause()
        animator?.cancel()
    }
}
