/*
 * Null-tolerant helpers for visibility, enabled state and text emptiness, plus a click listener
 * that drops repeated clicks. The View extension functions reach setVisible through this object,
 * and bindOverlay treats a null overlay as hidden.
 */
package com.cyralin.image

import android.view.View

/**
 * 视图显示/隐藏、防连点等小工具。
 */
object ViewUtils {

    /** 默认防连点间隔（ms）。 */
    private const val THROTTLE_INTERVAL = 500L

    /**
     * visible 为 true 时 VISIBLE，否则 GONE。
     */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setViewEnabled(view: View?, enabled: Boolean) {
        view?.isEnabled = enabled
    }

    /**
     * 遮罩层：overlay 为 true 时显示。
     */
    @JvmStatic
    fun bindOverlay(view: View, overlay: Boolean?) {
        setVisible(view, overlay == true)
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    /**
     * 点击监听，interval 毫秒内的再次点击忽略。
     */
    @JvmStatic
    @JvmOverloads
    fun setThrottleClick(view: View, interval: Long = THROTTLE_INTERVAL, onClick: (View) -> Unit) {
        // Each call gets its own last in the listener's closure. Because it starts at 0, the first
        // click always runs. Example with 500 ms: clicks at t, t+300 and t+600 run, are dropped
        // and run, since the gap is measured from the last accepted click.
        var last = 0L
        view.setOnClickListener { v ->
            val now = System.currentTimeMillis()
            if (now - last >= interval) {
                last = now
                onClick(v)
            }
        }
    }
}
