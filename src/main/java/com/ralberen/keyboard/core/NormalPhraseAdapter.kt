/*
 * Each conversation group is bound to a row that holds a nested vertical list. setData stores the
 * theme, page type and page listener before setNewData, so every row bound afterwards passes them
 * on to its inner adapter.
 */
package com.ralberen.keyboard.core

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean

/**
 * The keyboard's bullet-phrase list of one theme: a row per conversation, its messages below each
 * other in a BulletPhraseFourthLevelAdapter (a tap there commits the phrase into the field).
 */
open class NormalPhraseAdapter : BaseQuickAdapter<PhraseThemeDetailBean.GroupBean, NormalPhraseAdapter.ViewHolder>(R.layout.item_phrase_bullet_third_level_search) {
    private var mThemeBean: PhraseThemeBean? = null
    /**
     * Stays 1 until setData supplies a page type.
     */
    private var mPageType = 1
    private var mUpdatePageListener: OnUpdatePageListener? = null

    fun setData(data: List<PhraseThemeDetailBean.GroupBean>, themeBean: PhraseThemeBean?, pageType: Int,
                onUpdatePageListener: OnUpdatePageListener?) {
        mThemeBean = themeBean
        mPageType = pageType
        mUpdatePageListener = onUpdatePageListener
        setNewData(data)
    }

    override fun convert(holder: ViewHolder?, item: PhraseThemeDetailBean.GroupBean?) {
        // A null holder or item binds nothing.
        if (holder == null || item == null) return
        // A fresh inner adapter and layout manager are made on each bind, so a recycled row drops
        // the previous group's messages.
        val messageAdapter = BulletPhraseFourthLevelAdapter()
        holder.recyclerView?.layoutManager = LinearLayoutManager(mContext)
        // With nested scrolling off, the inner list moves with the outer list instead of scrolling
        // by itself.
        holder.recyclerView?.isNestedScrollingEnabled = false
        holder.recyclerView?.adapter = messageAdapter
        messageAdapter.setNewData(item.messages, mThemeBean, item.colorIndex, false, mPageType, mUpdatePageListener)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Nullable, so a layout without rv_4 makes the ?. calls in convert do nothing.
         */
        var recyclerView: RecyclerView? = view.findViewById(R.id.rv_4)
    }
}
