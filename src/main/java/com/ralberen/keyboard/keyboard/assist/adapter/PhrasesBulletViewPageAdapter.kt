package com.ralberen.keyboard.keyboard.assist.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.ILoadData

/**
 * The pages of the keyboard's phrase panel, one view a theme tab. setData replaces them all.
 */
class PhrasesBulletViewPageAdapter : PagerAdapter() {
    private var pages: List<ILoadData> = emptyList()

    fun setData(pages: List<ILoadData>) {
        this.pages = ArrayList(pages)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view === item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages[position] as View
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Pages are rebuilt after setData, so none keeps its old position.
     */
    override fun getItemPosition(item: Any): Int {
        return POSITION_NONE
    }
}
