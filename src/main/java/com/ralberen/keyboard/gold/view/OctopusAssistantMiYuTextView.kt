/*
 * A TextView that either types its text out one character at a time or sweeps a coloured highlight
 * band across it. setShowText stores the text and style, then calls onSizeChanged itself so the
 * baseline, text bounds and gradient are rebuilt from lastText. onDraw picks a branch by
 * animationStyle, and while animating it schedules its next frame every 50 ms. showIndex and
 * moveDistance carry the animation progress between frames.
 */
package com.ralberen.keyboard.gold.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.ralberen.keyboard.core.FontUtils

/**
 * @className  OctopusAssistantMiYuTextView
 * @packageName  com.ralberen.keyboard.gold.view
 * @description  玄悟 文本效果
 **/
class OctopusAssistantMiYuTextView : TextView {

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes)

    constructor(context: Context) : super(context)

    /**
     * typeface
     */
    private var initTypeface: Typeface? = typeface


    /**
     * @param  lastText  ("最后显示的文字")
     */
    private var lastText: String? = null

    /**
     * @param  showIndex  ("最后显示的位置")
     */
    private var showIndex = 0

    /**
     * @param  baseLine  ("绘制的基线位置坐标")
     */
    private var baseLine = 0f

    /**
     * @param  moveDistance  ("flash背景移动的距离")
     */
    private var moveDistance = 0f

    /**
     * @param  textRect  ("绘制文字的矩形区域")
     */
    private val textRect = Rect()

    /**
     * @param  animationStyle  ("动画的样本")
     */
    private var animationStyle = -1

    /**
     * @param  gradient  ("渐变效果")
     */
    private var gradient: LinearGradient? = null

    /**
     * @param  matrix  ("Matrix")
     */
    private val matrix = Matrix()

    /**
     * @return Boolean
     * @Description: 判断是否需要动画效果
     */
    private fun needAnimation(): Boolean {
        return (animationStyle == TAG_NORMAL_ANIM || animationStyle == TAG_PROGRESS_ANIM)
    }

    /**
    * @Description: 初始化效果
    **/
    fun setShowText(text: String?, animationStyle: Int) {
        // showIndex restarts only when the text changes, so showing the same text again does not
        // replay the typing effect.
        if (lastText != text) {
            showIndex = 0
        }
        this.animationStyle = animationStyle
        this.lastText = text
        setTypeface(FontUtils.getTypeface())
        setText(text)
        // Calling onSizeChanged with the unchanged size is what rebuilds the baseline and gradient
        // for the new text.
        onSizeChanged(width, height, width, height)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The baseline and gradient are computed here from lastText, when the size changes and
        // again whenever setShowText sets new text.
        lastText?.apply {
            val y = (measuredHeight / 2)
            baseLine = getBaseLine(y, paint)
            paint.getTextBounds(this, 0, this.length, textRect)
            // getTextBounds returns a box relative to the baseline, so both edges are shifted by
            // baseLine into view coordinates.
            textRect.set(textRect.left, (textRect.top + baseLine).toInt(), textRect.right, (textRect.bottom + baseLine).toInt())
            // The gradient spans only x 0 to 40 and goes text colour, highlight, text colour; with
            // CLAMP, everything outside that band keeps the plain text colour.
            gradient = LinearGradient(0F, textRect.top.toFloat(), 40F, textRect.bottom.toFloat(), intArrayOf(this@OctopusAssistantMiYuTextView.currentTextColor, Color.parseColor("#08D6E8"), this@OctopusAssistantMiYuTextView.currentTextColor), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // For text "abc" the frames draw "", "a" and "ab", each 50 ms apart; after that the next
        // branch draws all of "abc" and stops scheduling frames.
        if (text != null && animationStyle == TAG_PROGRESS_ANIM && showIndex < text?.length ?: 0) {
            canvas?.drawText(text, 0, showIndex, 0f, baseLine, paint)
            showIndex++
            postInvalidateDelayed(50)
        }else if (text != null && animationStyle == TAG_PROGRESS_ANIM && showIndex >= text?.length ?: 0){
            canvas?.drawText(text, 0, text?.length ?: 0, 0f, baseLine, paint)
        } else if (text != null && text != "" && animationStyle == TAG_NORMAL_ANIM) {
            matrix.reset()
            // Shifting the shader's matrix moves the highlight band right by moveDistance without
            // rebuilding the gradient.
            matrix.setTranslate(moveDistance, 0F)
            gradient?.setLocalMatrix(matrix)
            paint.shader = gradient
            moveDistance += (10)
            // The band moves 10 px per frame and wraps back to the left edge once it reaches the
            // text width.
            if (moveDistance >= textRect.width()) {
                moveDistance = 0F
            }
            super.onDraw(canvas)
            postInvalidateDelayed(50)
        } else {
            super.onDraw(canvas)
        }
    }


    /**
     * top is negative and bottom positive, so subtracting their mean centres the glyphs on y; for
     * example y=50, top=-40, bottom=10 gives 50+20-5=65.
     */
    private fun getBaseLine(y: Int, paint: Paint): Float {
        val fontMetrics = paint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        return (y - top / 2.0f - bottom / 2.0f)
    }

    /**
     * animationStyle is compared against these values; any other value, including the initial -1,
     * draws the text without animation.
     */
    companion object {
        /**
         * @param  TAG_NORMAL_ANIM  ("一般动画")
         */
        const val TAG_NORMAL_ANIM = 1

        /**
         * @param  TAG_PROGRESS_ANIM  ("进度动画")
         */
        const val TAG_PROGRESS_ANIM = 2
    }

}
