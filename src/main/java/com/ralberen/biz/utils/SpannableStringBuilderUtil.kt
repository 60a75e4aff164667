/*
 * A chainable builder over one SpannableStringBuilder. Each styled append notes the current length
 * as its start, appends the text, and spans exactly the new range, so styles never spread onto
 * later text. setView puts the result into a TextView with link handling, so the attached
 * ClickableSpans react to taps.
 */
package com.ralberen.biz.utils

import android.graphics.Color
import android.graphics.Typeface
import android.support.annotation.ColorInt
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

class SpannableStringBuilderUtil {

    /**
     * This single builder collects every append. toSpannableStringBuilder hands out this live
     * instance, not a copy, so later appends still change it.
     */
    private val spannableStringBuilder = SpannableStringBuilder()

    /**
     * 可设置点击事件
     */
    fun append(string: String, clickableSpan: ClickableSpan): SpannableStringBuilderUtil {
        // Example: after "ab" is already present, appending "cd" spans [2, 4).
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either
        // edge.
        val colorStart = spannableStringBuilder.length
        val colorEnd = spannableStringBuilder.length + string.length
        spannableStringBuilder.append(string)
        spannableStringBuilder.setSpan(clickableSpan, colorStart, colorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * 可设置自定义样式
     */
    fun append(string: String, clickableSpan: CharacterStyle): SpannableStringBuilderUtil {
        // A ClickableSpan argument resolves to the more specific overload above; any other
        // CharacterStyle lands here and gets the same range handling.
        val colorStart = spannableStringBuilder.length
        val colorEnd = spannableStringBuilder.length + string.length
        spannableStringBuilder.append(string)
        spannableStringBuilder.setSpan(clickableSpan, colorStart, colorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * 可设置颜色
     */
    fun append(string: String, @ColorInt textColor: Int = 0): SpannableStringBuilderUtil {
        val colorStart = spannableStringBuilder.length
        val colorEnd = spannableStringBuilder.length + string.length
        spannableStringBuilder.append(string)
        // A colour of 0 counts as "no colour", so fully transparent black cannot be applied
        // through this overload. A call with only a colour picks this overload, because Kotlin
        // prefers candidates that need no default arguments.
        if (textColor != 0) {
            spannableStringBuilder.setSpan(ForegroundColorSpan(textColor), colorStart, colorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    /**
     * 可设置颜色、字体大小、字体
     */
    fun append(string: String, @ColorInt textColor: Int = 0, textSize: Float = 0f, typeface: Typeface? = null): SpannableStringBuilderUtil {
        val colorStart = spannableStringBuilder.length
        val colorEnd = spannableStringBuilder.length + string.length
        spannableStringBuilder.append(string)
        // The anonymous style applies each attribute only when it is set. textSize is written
        // straight to the paint, so it is in pixels.
        val characterStyle = object : CharacterStyle() {
            override fun updateDrawState(tp: TextPaint?) {
                if (textColor != 0) tp?.color = textColor
                if (textSize > 0) tp?.textSize = textSize
                if (typeface != null) tp?.typeface = typeface
            }
        }
        spannableStringBuilder.setSpan(characterStyle, colorStart, colorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * 仅添加文字
     */
    fun append(string: String): SpannableStringBuilderUtil {
        spannableStringBuilder.append(string)
        return this
    }

    /**
     * 最终生成SpannableStringBuilder
     */
    fun toSpannableStringBuilder() = spannableStringBuilder

    /**
     * 文字填充进TextView
     * 同时设置可点击事件
     */
    fun setView(textView: TextView): SpannableStringBuilderUtil {
        try {
            textView.text = spannableStringBuilder
            // Without LinkMovementMethod, ClickableSpans do not respond to taps. The transparent
            // highlight hides the tap highlight. Any exception here is swallowed, and the chain
            // still returns this.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.highlightColor = Color.TRANSPARENT
        } catch (e: Exception) {
        }

        return this
    }
}
