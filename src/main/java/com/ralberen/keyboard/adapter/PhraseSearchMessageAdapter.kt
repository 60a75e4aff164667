/*
 * Binds each phrase search result card. It colors the card by the item's color index and gives it
 * a fresh inner list of messages. It then decides whether the card is locked: locking depends on
 * login state and the item's position in the data. A locked card shows the VIP overlay and open
 * button, gets extra top padding, and lists every message except the first. ViewHolder looks up
 * the child views once, when the holder is created.
 */
package com.ralberen.keyboard.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.constants.CategoryColor
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils

class PhraseSearchMessageAdapter : BaseQuickAdapter<PhraseSearchBean.DetailBean, PhraseSearchMessageAdapter.ViewHolder> {

    constructor() : super(R.layout.item_phrase_search_message)

    override fun convert(holder: ViewHolder?, item: PhraseSearchBean.DetailBean?) {
        if (holder == null || item == null) return
        holder.viewBg?.setBackgroundResource(CategoryColor.getCardBg(item.colorIndex))

        // A new layout manager and MessageListAdapter are built on every bind, so a recycled
        // holder never keeps the previous item's inner adapter.
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.setSmoothScrollbarEnabled(true)
        linearLayoutManager.isAutoMeasureEnabled = true
        val messageListAdapter = MessageListAdapter()
        holder.recyclerView?.layoutManager = linearLayoutManager
        holder.recyclerView?.setHasFixedSize(true)
        // Nested scrolling is disabled so the inner list does not scroll on its own inside the
        // outer list.
        holder.recyclerView?.isNestedScrollingEnabled = false
        holder.recyclerView?.adapter = messageListAdapter
        messageListAdapter.bindDetail(item)
        // The leading items (four when the list has more than four, otherwise one) count as top items
        val isTop = (mData?.size ?: 0) > 4
        // Subtracting the header count turns the adapter position into a data index. For example,
        // with one header, layoutPosition 3 gives newP 2, which counts as top only when the data
        // has more than four items.
        val newP = holder.layoutPosition - headerLayoutCount
        val top = if (isTop) {
            newP < 4
        } else {
            newP < 1
        }
        // A card is locked only for a user who is not logged in and only when it is not a top
        // item; logged-in users see every card unlocked.
        if (!LoginHelper.isLogin() && !top) {
            holder.viewVipBg?.let { ViewUtils.setVisible(it, true) }
            holder.ivGoodMark?.let { ViewUtils.setVisible(it, true) }
            holder.openContainer?.let { ViewUtils.setVisible(it, true) }
            holder.btOpen?.let { ViewUtils.setVisible(it, true) }
            // Locked cards use 23dp top padding instead of the 19dp used for unlocked cards.
            holder.recyclerView?.setPadding(0, DensityUtils.dp2px(23), 0, DensityUtils.dp2px(19))
            holder.viewVipBg?.setBackgroundResource(CategoryColor.getOpenBg(item.colorIndex))
            // drop(1) leaves out the first message, so three messages become two; a null list
            // stays null through the safe call.
            messageListAdapter.bindMessages(item.messages?.drop(1), true)

        } else {
            holder.viewVipBg?.let { ViewUtils.setVisible(it, false) }
            holder.ivGoodMark?.let { ViewUtils.setVisible(it, false) }
            holder.openContainer?.let { ViewUtils.setVisible(it, false) }
            holder.recyclerView?.setPadding(0, DensityUtils.dp2px(19), 0, DensityUtils.dp2px(19))
            messageListAdapter.bindMessages(item.messages, false)
        }
        // The listener is set on every bind in both branches; a click sends a tracking event, then
        // opens the web page with a fixed key.
        holder.btOpen?.setOnClickListener {
            EventTracker.getInstance().track("80000170", "page", "", "", "","click")
            WebBaseMiYuAct.start(mContext, "SSJGXQ")
        }
    }

    /**
     * Each field is nullable, so convert skips through safe calls any view that this layout lacks.
     */
    class ViewHolder : BaseViewHolder {
        var rootLayout: View? = null
        var recyclerView:RecyclerView?=null
        var viewBg: View?=null
        var viewVipBg: View?=null
        var ivGoodMark: View? = null
        var btOpen: View? = null//打开
        var openContainer: View? = null
        constructor(view: View) : super(view) {
            rootLayout = view.findViewById<View>(R.id.root_layout)
            recyclerView = view.findViewById(R.id.recyclerView)
            viewBg = view.findViewById(R.id.view_bg)
            viewVipBg = view.findViewById(R.id.view_vip_bg)
            ivGoodMark = view.findViewById(R.id.iv_good_mark)
            btOpen = view.findViewById(R.id.bt_open)
            openContainer = view.findViewById(R.id.open_container)
        }

    }
}
