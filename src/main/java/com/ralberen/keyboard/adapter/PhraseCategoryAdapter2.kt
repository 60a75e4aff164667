/*
 * Binds each PhraseCategoryBean to a row with its name, description, a colour swatch chosen by
 * colorIndex, and a nested three-column grid of the category's list entries. Each bind builds a
 * new GridLayoutManager and PhraseCategoryTextAdapter for the row's inner RecyclerView, so a
 * recycled row keeps nothing from its previous grid.
 */
package com.ralberen.keyboard.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.constants.CategoryColor

class PhraseCategoryAdapter2 : BaseQuickAdapter<PhraseCategoryBean?, PhraseCategoryAdapter2.ViewHolder>(R.layout.item_phrase_category) {
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var rootLayout: View? = itemView.findViewById(R.id.root_layout)
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var viewTips: View? = itemView.findViewById(R.id.view_tips)
        var tvTips: TextView? = itemView.findViewById(R.id.tv_tips)
        var recyclerViewTheme: RecyclerView? = itemView.findViewById(R.id.recycler_view_theme)
    }

    /**
     * Handed to each inner adapter when a row binds, so a later change reaches only rows bound
     * after it.
     */
    var hotPhraseCategoryBean: PhraseCategoryBean? = null


    override fun convert(helper: ViewHolder?, item: PhraseCategoryBean?) {
        helper ?: return
        item ?: return

        helper.tvName?.text = item.name
        helper.tvTips?.text = item.desc
        helper.viewTips?.setBackgroundResource(CategoryColor.getColorRes(item.colorIndex))
        // With three columns, a list of seven entries is laid out as rows of 3, 3 and 1.
        val layoutManager = GridLayoutManager(mContext, 3)
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        val adapter = PhraseCategoryTextAdapter()

        helper.recyclerViewTheme?.layoutManager = layoutManager
        helper.recyclerViewTheme?.setHasFixedSize(true)
        helper.recyclerViewTheme?.isNestedScrollingEnabled = false
        helper.recyclerViewTheme?.adapter = adapter
        // Both beans are set before setNewData, so they are already in place when the new entries
        // are bound.
        adapter.mHotPhraseCategoryBean = item
        adapter.mPhraseCategoryBean = hotPhraseCategoryBean
        adapter.setNewData(item.list)
    }
}
