package com.ralberen.keyboard.view

/**
 * A view that counts its number up from one value to another.
 */
interface RiseNumberBase {
    fun start()

    fun withNumber(from: Int, to: Int, flag: Boolean): RiseNumberBase

    fun withNumber(from: Int, to: Int): RiseNumberBase

    fun setDuration(duration: Long): RiseNumberBase

    fun setOnEnd(callback: RiseNumberTextView.EndListener)
}
