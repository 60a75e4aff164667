package com.ralberen.keyboard.core

import android.view.View
import android.view.animation.Animation

/**
 * When a show or hide animation of view ends, the view takes the other state: a shown view is
 * hidden (GONE) and a hidden one is shown.
 */
class AnimationEndListener(private val view: View?) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        view?.visibility = if (view?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
