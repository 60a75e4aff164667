/*
 * Renders a row of five text tabs with a sliding indicator image, used to switch between assist
 * menus. A tap, or a call to setMenuStatus or resetDefault, first restyles every tab as
 * unselected, then styles one tab as selected and animates the indicator to sit centered under it.
 * Only taps pass the chosen MENU_ constant to the registered OnMenuSelectListener, and only taps
 * log a tracking event, for every tab except the GIF list. The programmatic setters change the
 * look only. Views are looked up by id on each call, so the inflated layout must exist before any
 * method runs.
 */
package com.ralberen.keyboard.keyboard.assist.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.R

class AssistItemIndicatorWithIndicator : FrameLayout, View.OnClickListener {
    companion object {
        const val MENU_GIF_LIST = 0
        const val MENU_PHRASES = 1
        // The values are the pages' indexes in AssistPageManager's page list: gif, phrases, led,
        // magic send.
        const val MENU_SEND = 3
        const val MENU_LED = 2
        const val MENU_AR = 4
    }

    /**
     * Null until set. While it is null, taps still restyle the tabs but no selection is reported.
     */
    private var menuSelectListener:OnMenuSelectListener? = null

    constructor(context: Context): super(context)
    /**
     * Only this constructor inflates the layout and registers the click handler, and every other
     * method looks up views that this inflation adds.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_assist_pop_with_indicator, this, true)
        findViewById<TextView>(R.id.tv_assist_gif_list_select)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_assist_chat_select)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_assist_send_select)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_assist_led_select)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_assist_ar_select)!!.setOnClickListener(this)
        // All tabs use the same typeface. Selection is shown by text color and fake bold, not by
        // switching fonts.
        findViewById<TextView>(R.id.tv_assist_gif_list_select)!!.typeface = FontUtils.getTypeface(true)
        findViewById<TextView>(R.id.tv_assist_chat_select)!!.typeface = FontUtils.getTypeface(true)
        findViewById<TextView>(R.id.tv_assist_send_select)!!.typeface = FontUtils.getTypeface(true)
        findViewById<TextView>(R.id.tv_assist_led_select)!!.typeface = FontUtils.getTypeface(true)
        findViewById<TextView>(R.id.tv_assist_ar_select)!!.typeface = FontUtils.getTypeface(true)
        // the AR entry is hidden
        findViewById<TextView>(R.id.tv_assist_ar_select)!!.visibility = View.GONE
    }

    /**
     * Highlights the GIF list tab without notifying the listener or logging an event.
     */
    fun resetDefault() {
        resetAllToNoSelect()
        setSelectedStyle(findViewById<TextView>(R.id.tv_assist_gif_list_select)!!)
    }

    fun setMenuStatus(menu:Int) {
        resetAllToNoSelect()
        // Any value outside the five constants falls back to the GIF list tab.
        val textView = when(menu) {
            MENU_GIF_LIST -> {
                findViewById<TextView>(R.id.tv_assist_gif_list_select)!!
            }
            MENU_PHRASES -> {
                findViewById<TextView>(R.id.tv_assist_chat_select)!!
            }
            MENU_SEND -> {
                findViewById<TextView>(R.id.tv_assist_send_select)!!
            }
            MENU_LED -> {
                findViewById<TextView>(R.id.tv_assist_led_select)!!
            }
            MENU_AR -> {
                findViewById<TextView>(R.id.tv_assist_ar_select)!!
            }
            else -> {
                findViewById<TextView>(R.id.tv_assist_gif_list_select)!!
            }
        }
        setSelectedStyle(textView)
    }

    fun setMenuSelectListener(listener: OnMenuSelectListener?) {
        this.menuSelectListener = listener
    }

    override fun onClick(view: View?) {
        // Clearing happens before the id is matched. A click from a view not listed below
        // therefore leaves every tab unselected and the indicator where it was.
        resetAllToNoSelect()
        when(view?.id) {
            R.id.tv_assist_gif_list_select -> {
                val textView = findViewById<TextView>(R.id.tv_assist_gif_list_select)!!
                setSelectedStyle(textView)
                menuSelectListener?.onSelect(MENU_GIF_LIST)
            }
            R.id.tv_assist_chat_select -> {
                val textView = findViewById<TextView>(R.id.tv_assist_chat_select)!!
                setSelectedStyle(textView)
                menuSelectListener?.onSelect(MENU_PHRASES)
                EventTracker.getInstance().track("50000201", "entry", "click")
            }
            R.id.tv_assist_send_select -> {
                val textView = findViewById<TextView>(R.id.tv_assist_send_select)!!
                setSelectedStyle(textView)
                menuSelectListener?.onSelect(MENU_SEND)
                EventTracker.getInstance().track("50000202", "entry", "click")
            }
            R.id.tv_assist_led_select -> {
                val textView = findViewById<TextView>(R.id.tv_assist_led_select)!!
                setSelectedStyle(textView)
                menuSelectListener?.onSelect(MENU_LED)
                EventTracker.getInstance().track("50000203", "entry", "click")
            }
            R.id.tv_assist_ar_select -> {
                val textView = findViewById<TextView>(R.id.tv_assist_ar_select)!!
                setSelectedStyle(textView)
                menuSelectListener?.onSelect(MENU_AR)
                EventTracker.getInstance().track("50000204", "entry", "click")
            }
        }
    }

    private fun resetAllToNoSelect() {
        setUnselectedStyle(findViewById<TextView>(R.id.tv_assist_gif_list_select)!!)
        setUnselectedStyle(findViewById<TextView>(R.id.tv_assist_chat_select)!!)
        setUnselectedStyle(findViewById<TextView>(R.id.tv_assist_send_select)!!)
        setUnselectedStyle(findViewById<TextView>(R.id.tv_assist_led_select)!!)
        setUnselectedStyle(findViewById<TextView>(R.id.tv_assist_ar_select)!!)
    }

    /**
     * Restores the typeface and clears fake bold on the paint, undoing what setSelectedStyle
     * applied.
     */
    private fun setUnselectedStyle(textView: TextView) {
        textView.setTextColor(resources.getColor(R.color.color_ff666666))
        textView.typeface = FontUtils.getTypeface(true)
        textView.paint.isFakeBoldText = false
    }

    private fun setSelectedStyle(textView: TextView) {
        textView.setTextColor(resources.getColor(R.color.color_ff333333))
        textView.paint.isFakeBoldText = true
        moveIndicator(textView)
    }

    private fun moveIndicator(view: TextView) {
        // Works from layout positions, not current translation. Example: a tab at left 200 with
        // width 100 has its center at 250. A 40-wide indicator must then start at 230, and if its
        // layout left is 10, the offset is 220. Before layout, all of these read 0, so the offset
        // is 0.
        val targetLeft = view.left + view.width.div(2)
        val indicatorTargetLeft = targetLeft - findViewById<ImageView>(R.id.indicator)!!.width.div(2)
        val offset = indicatorTargetLeft - findViewById<ImageView>(R.id.indicator)!!.left
        val animator: ObjectAnimator
        // translationX is animated to an offset measured from the indicator's layout left, not
        // from where it currently sits. Repeated selections of the same tab therefore land at the
        // same spot instead of adding up.
        if (offset > 0) {
            animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.indicator)!!, "translationX", offset.toFloat())
        } else {
            animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.indicator)!!, "translationX", offset.toFloat())
        }
        // The slide lasts 200 ms at constant speed and starts from the indicator's current
        // translationX.
        animator.duration = 200
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * Receives one of the MENU_ constants when a tab is tapped.
     */
    interface OnMenuSelectListener {
        fun onSelect(menu:Int)
    }
}
