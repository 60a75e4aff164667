package com.ralberen.keyboard.marquee.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.core.MarqueeDataHelper

/**
 * The split barrage tile's preview on the marquee hub: one page for each saved split line (up to
 * the tile's three dots), or the tile's name when no line is saved.
 */
class MainSplitBannerAdapter : PagerAdapter() {
    private val lines: List<String> = MarqueeDataHelper().loadLines()?.let { json ->
        (0 until 5).map { json.optString(it.toString()) }.filter { it.isNotEmpty() }.take(3)
    }?.takeIf { it.isNotEmpty() } ?: listOf("分屏弹幕")

    override fun getCount(): Int = lines.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.adatper_barrage_page, container, false)
        view.findViewById<TextView>(R.id.tv_barrage_content).text = lines[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
