/*
 * Binds each search result to a row that holds a nested list of that result's messages. setData
 * stores a page type and a page listener, then hands the results to the base adapter. Each bind in
 * convert reads those stored values and passes them, with the result's messages, to a fresh inner
 * adapter, so setData's values reach a row only when that row binds.
 */
package com.ralberen.keyboard.core

import android.support.v7.widget.LinearLayoutManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseSearchBean

/**
 * Search results for VIP users when the server turns the brush offer on
 * (popup goods' brush_search_result_onoff): every conversation open, its messages sent by a tap
 * (PhraseBulletSearchFourthLevelAdapter).
 */
class BrushPhraseAdapter : BaseQuickAdapter<PhraseSearchBean.DetailBean, PhraseBulletSearchThirdLevelAdapter.ViewHolder>(R.layout.item_phrase_bullet_third_level_search) {
    /**
     * Stays 1 until setData sets another value.
     */
    private var pageType = 1
    private var updatePageListener: OnUpdatePageListener? = null

    fun setData(result: List<PhraseSearchBean.DetailBean>, pageType: Int, onUpdatePageListener: OnUpdatePageListener?) {
        this.pageType = pageType
        this.updatePageListener = onUpdatePageListener
        setNewData(result)
    }

    override fun convert(holder: PhraseBulletSearchThirdLevelAdapter.ViewHolder?, bean: PhraseSearchBean.DetailBean?) {
        // A null holder or bean leaves the row unchanged.
        if (holder == null || bean == null) return
        // A new inner adapter on every bind, so a recycled row does not keep the previous result's
        // messages.
        val messages = PhraseBulletSearchFourthLevelAdapter()
        holder.recyclerView?.layoutManager = LinearLayoutManager(mContext)
        // Nested scrolling is off, so the outer list does the scrolling.
        holder.recyclerView?.isNestedScrollingEnabled = false
        holder.recyclerView?.adapter = messages
        messages.mDetailBean = bean
        messages.setPagedData(bean.messages, pageType, updatePageListener, false)
    }
}
