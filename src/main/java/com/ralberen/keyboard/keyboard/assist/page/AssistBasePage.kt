package com.ralberen.keyboard.keyboard.assist.page

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * One page of the assist popup above the candidate bar (GIF list, phrases, LED, magic send).
 * The page builds its views while it is constructed, so a host can size it right away.
 * AssistPageManager shows one page at a time, folds them all together, and stretches them over
 * the keyboard through setPosition.
 */
abstract class AssistBasePage<T> : FrameLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Builds the page; the default hands on to initView.
     */
    open fun init() {
        initView()
    }

    open fun initView() {
    }

    abstract fun show(data: T)

    open fun dismiss() {
    }

    open fun release() {
    }

    /**
     * The popup grows from its top y to the given total height over the keyboard.
     */
    open fun expansion(y: Int, height: Int) {
    }

    open fun expand(paddingTop: Int, paddingBottom: Int) {
    }

    open fun fold() {
    }

    fun setPosition(y: Int, height: Int) {
        expansion(y, height)
    }

    fun hide() {
        dismiss()
    }

    fun reset() {
        fold()
    }
}
