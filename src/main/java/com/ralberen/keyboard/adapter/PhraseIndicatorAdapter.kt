/*
 * Supplies the navigator with one ColorFlipPagerTitleView per category and a single line
 * indicator. A title click goes to the AdapterView.OnItemClickListener with a null parent and the
 * tab index as both position and id. What the tap then does is decided by that listener.
 * setNewData replaces the categories and notifies the navigator to rebuild the tabs.
 */
package com.ralberen.keyboard.adapter

import android.content.Context
import android.widget.AdapterView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.view.magicindicator.ColorFlipPagerTitleView
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.cyralin.llibrary.utils.DensityUtils

/**
 * The category tabs above the phrases list: one title a category; a tap hands its index to the
 * item click listener, which scrolls the list to that category.
 */
class PhraseIndicatorAdapter : CommonNavigatorAdapter() {
    private var data: List<PhraseCategoryBean>? = null
    private var onItemClickListener: AdapterView.OnItemClickListener? = null

    fun setNewData(data: List<PhraseCategoryBean>?) {
        this.data = data
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun getCount(): Int {
        // Null data means no tabs.
        return data?.size ?: 0
    }

    override fun getTitleView(context: Context, index: Int): PagerTitleView {
        val titleView = ColorFlipPagerTitleView(context)
        // getOrNull turns an index past the list into a blank title instead of an exception.
        titleView.text = data?.getOrNull(index)?.name ?: ""
        titleView.typeface = FontUtils.getTypeface(true)
        titleView.textSize = 15f
        titleView.normalColor = context.resources.getColor(R.color.color_ff666666)
        titleView.selectedColor = context.resources.getColor(R.color.color_ff333333)
        // The index is captured per title, but the listener is read at click time, so one set
        // after the tabs exist still receives taps.
        titleView.setOnClickListener { onItemClickListener?.onItemClick(null, it, index, index.toLong()) }
        return titleView
    }

    override fun getIndicator(context: Context): PagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
        // The line is 3dp tall with a 2dp corner radius, drawn in one colour.
        indicator.lineHeight = DensityUtils.dp2px(3)
        indicator.roundRadius = DensityUtils.dp2px(2)
        indicator.setColors(context.resources.getColor(R.color.color_6BA4FF))
        return indicator
    }
}
