/*
 * Supplies a dot for each item in the list set via setData, for a pager navigator that asks for a
 * count and one title view per index. Each dot is an inflated image sized from minWidth, with its
 * drawable picked by selection state and by LoginHelper.isVip(). The navigator's leave and enter
 * callbacks stretch the dot's width during a swipe. No separate indicator is drawn, so the dots
 * alone show the current page.
 */
package com.ralberen.keyboard.adapter

import com.ralberen.keyboard.core.LoginHelper
import android.content.Context
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.widget.ImageView
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseVipGoodsBean
import com.ralberen.keyboard.view.magicindicator.ContentPagerTitleView
import com.cyralin.llibrary.utils.DensityUtils

class DotIndicatorAdapter(var viewPager: ViewPager? = null) : CommonNavigatorAdapter() {
    private var data: List<PhraseVipGoodsBean.SvipGoodsListBean>? = null
    /**
     * Replacing the list and notifying makes the navigator ask again for getCount and for a title
     * view at each index.
     */
    fun setData(data: List<PhraseVipGoodsBean.SvipGoodsListBean>?) {
        this@DotIndicatorAdapter.data = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // A null list shows no dots rather than failing.
        return data?.size ?: 0
    }

    /**
     * The base dot side: if dp2px(1.5F) gives 4 px, plain dots are 12 px square and a fully
     * selected dot is 36 px wide.
     */
    val minWidth: Int = DensityUtils.dp2px(1.5F) * 3
    override fun getTitleView(context: Context?, index: Int): PagerTitleView? {
        val titleView = ContentPagerTitleView(context)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_magic_indicator_dot, null)
        val indicatorImage = view.findViewById<android.view.View>(R.id.title_img) as ImageView
        // The drawable is set before any selection callback so the dot is visible at once, and VIP
        // status picks the "active" variant.
        indicatorImage.setImageResource(if (LoginHelper.isVip()) R.drawable.shape_magic_indicator_yellow_active else R.drawable.shape_magic_indicator_yellow)
        val layoutParams = indicatorImage.layoutParams
        // Every dot starts as a minWidth square; later callbacks change only the width.
        layoutParams.height = minWidth
        layoutParams.width = minWidth
        indicatorImage.layoutParams = layoutParams
        titleView.setContentView(view)
        titleView.setOnPagerTitleChangeListener(object : ContentPagerTitleView.OnPagerTitleChangeListener {
            override fun onSelected(index: Int, totalCount: Int) {
                // VIP status is read on every callback, so a change in login state shows on the
                // next selection.
                indicatorImage.setImageResource(if (LoginHelper.isVip()) R.drawable.shape_magic_indicator_yellow_active else R.drawable.shape_magic_indicator_yellow)
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                // Deselected dots switch to the "normal" drawables, again split by VIP status.
                indicatorImage.setImageResource(if (LoginHelper.isVip()) R.drawable.shape_magic_indicator_yellow_normal_active else R.drawable.shape_magic_indicator_yellow_normal)
            }

            // The selected dot is three dots wide; it shrinks while leaving and grows while entering
            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                val layoutParams = indicatorImage.layoutParams
                // leavePercent 0 to 1 maps the factor from 3 down to 1; at 0.5 a 12 px minWidth
                // gives 24 px, and toInt truncates any fraction.
                layoutParams.width = (minWidth * (leavePercent * -2.0f + 3.0f)).toInt()
                layoutParams.height = minWidth
                indicatorImage.layoutParams = layoutParams
            }

            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                val layoutParams = indicatorImage.layoutParams
                // This mirrors onLeave, so at the same percent the leaving and entering dots add
                // up to about four minWidths and the row stays nearly the same length.
                layoutParams.width = (minWidth * (enterPercent * 2.0f + 1.0f)).toInt()
                layoutParams.height = minWidth
                indicatorImage.layoutParams = layoutParams
            }
        })

        return titleView
    }

    override fun getIndicator(context: Context?): PagerIndicator? {
        // Returning null means no sliding indicator is drawn.
        return null
    }

}
