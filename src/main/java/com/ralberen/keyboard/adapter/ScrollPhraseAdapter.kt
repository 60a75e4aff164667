package com.ralberen.keyboard.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.DensityUtils

/**
 * The phrase ticker at the top of the phrases tab. The list has no end: row n shows phrase
 * n mod size, so the page can keep scrolling it by a pixel a frame.
 */
class ScrollPhraseAdapter(private val context: Context?, private val phrases: List<String>) : BaseAdapter() {

    override fun getCount(): Int {
        return if (phrases.isEmpty()) 0 else Int.MAX_VALUE
    }

    override fun getItem(position: Int): String {
        return phrases[position % phrases.size]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val textView = convertView as? TextView ?: TextView(context ?: parent!!.context).apply {
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(30))
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(resources.getColor(R.color.color_ff333333))
            maxLines = 1
        }
        textView.text = getItem(position)
        return textView
    }
}
