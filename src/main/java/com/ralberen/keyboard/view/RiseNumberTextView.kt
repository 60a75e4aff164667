/*
 * Shows an integer that counts from one value to another with a ValueAnimator. Callers chain
 * withNumber and setDuration, then call start. mPlayingState stops start from launching a second
 * run while one is active. When the animation reaches its end, an optional EndListener is told.
 */
package com.ralberen.keyboard.view

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class RiseNumberTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context, attrs), RiseNumberBase {
    private val RUNNING = 1
    private var STOPPED = 0
    private var duration = 500L // 动画执行时间
    private var flag = true
    /**
     * Holds the largest value that has each digit count from 1 to 10, as sizeOfInt uses it.
     */
    val sizeTable = intArrayOf(9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, java.lang.Integer.MAX_VALUE)
    private var flags = 2 //变换模式类型 1 为固定数字的变换

    private var fromNumber = 0
    private var number = 0
    private var mPlayingState = STOPPED
    private var mEndListener: RiseNumberTextView.EndListener? = null
    private var mAnimator: ValueAnimator? = null
    fun isRunning(): Boolean {
        return mPlayingState == RUNNING
    }






    /**
     * Any earlier animator is cancelled first, so only the latest run keeps updating the text.
     */
    private fun runInt() {
        mAnimator?.cancel()
        val animator: ValueAnimator = ValueAnimator.ofInt(fromNumber, number)
        animator.duration = duration
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                setText(animation.animatedValue.toString())
                // When the fraction reaches 1, the state goes back to STOPPED, which lets start
                // run again.
                if (animation.animatedFraction >= 1) {
                    mPlayingState = STOPPED
                    mEndListener?.onEndFinish()
                    clearAnimation()
                }
            }
        })
        mAnimator = animator
        animator.start()
    }


    /**
     * 判断整数的长度
     */
    fun sizeOfInt(x: Int): Int {
        // The loop walks the table until x fits. For x = 150, the checks 150 > 9 and 150 > 99 pass
        // and 150 > 999 fails, so i is 2 and the result is 3. A zero or negative x returns 1.
        var i: Int = 0
        while (x > sizeTable[i]) {
            i++
        }
        return i + 1
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun start() {
        if (!isRunning()) {
            mPlayingState = RUNNING
            // Only mode 1, which withNumber sets, runs the animation.
            when (flags) {
                1 -> runInt()
            }
        }
    }

    override fun withNumber(from: Int, to: Int, flag: Boolean): RiseNumberTextView {
        number = to
        this.flag = flag
        flags = 1
        fromNumber = from
        // Setting new numbers resets the state, so the next start call animates the new range.
        mPlayingState = STOPPED
        return this
    }

    override fun withNumber(from: Int, to: Int): RiseNumberTextView {
        println(to)
        number = to
        flags = 1
        fromNumber = from
        mPlayingState = STOPPED
        return this
    }

    override fun setDuration(duration: Long): RiseNumberTextView {
        this.duration = duration
        return this
    }

    override fun setOnEnd(callback: EndListener) {
        mEndListener = callback
    }

    interface EndListener {
        fun onEndFinish()
    }

}
