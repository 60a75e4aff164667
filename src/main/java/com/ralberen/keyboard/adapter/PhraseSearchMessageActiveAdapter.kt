/*
 * Binds each phrase search result card: it tints the card background, builds a nested vertical
 * message list with its own MessageListAdapter, and then shows either the full messages or a
 * locked VIP teaser. A card shows in full when the user is logged in or when its position, counted
 * after headers, falls in the leading slots. Otherwise the VIP overlay views appear, the first
 * message is dropped, and two buttons lead to a web page or a VIP dialog.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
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
import com.ralberen.keyboard.dialog.SuperVipDialog
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.DensityUtils

class PhraseSearchMessageActiveAdapter :
    BaseQuickAdapter<PhraseSearchBean.DetailBean, PhraseSearchMessageActiveAdapter.ViewHolder>(R.layout.item_phrase_search_message_active) {

    /**
     * Each view is looked up once per holder and kept nullable, so every later use goes through a
     * safe call.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById(R.id.root_layout)
        var recycler_view: RecyclerView? = itemView.findViewById(R.id.recycler_view)
        var view_bg: View? = itemView.findViewById(R.id.view_bg)
        var view_vip_bg: View? = itemView.findViewById(R.id.view_vip_bg)
        var iv_good_mark: View? = itemView.findViewById(R.id.iv_good_mark)
        var iv_open_vip_text: View? = itemView.findViewById(R.id.iv_open_vip_text)
        var tv_open_vip_left: View? = itemView.findViewById(R.id.tv_open_vip_left)
        var tv_open_vip_right: View? = itemView.findViewById(R.id.tv_open_vip_right)
        var tv_angle: View? = itemView.findViewById(R.id.tv_angle)
    }

    override fun convert(holder: ViewHolder?, mBean: PhraseSearchBean.DetailBean?) {
        // With no holder or bean, nothing is bound and the row keeps whatever it showed before.
        if (holder == null || mBean == null) {
            return
        }
        holder.view_bg?.setBackgroundResource(CategoryColor.getCardBg(mBean.colorIndex))
        // A new layout manager and adapter are made on every bind, so recycled rows never share
        // list state.
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        val adapter = MessageListAdapter()
        holder.recycler_view?.apply {
            setLayoutManager(layoutManager)
            setHasFixedSize(true)
            // Turning off nested scrolling leaves scroll gestures to the outer list.
            setNestedScrollingEnabled(false)
            setAdapter(adapter)
        }
        adapter.bindDetail(mBean)
        // 1 when the item lies within the leading positions that are shown in full
        val itemPosition = if (
            if (data?.size ?: 0 > 4) holder.layoutPosition - headerLayoutCount < 4
            else holder.layoutPosition - headerLayoutCount < 1
        ) 1 else 0
        // Logged-out users see position 4 of a 10-item list in locked form.
        if (LoginHelper.isLogin() || itemPosition != 0) {
            //已登录 或超出一截
            holder.view_vip_bg?.setVisible(false)
            holder.iv_good_mark?.setVisible(false)
            holder.iv_open_vip_text?.setVisible(false)
            holder.tv_open_vip_left?.setVisible(false)
            holder.tv_open_vip_right?.setVisible(false)
            holder.tv_angle?.setVisible(false)
            holder.recycler_view?.setPadding(0, DensityUtils.dpToPx(19), 0, DensityUtils.dpToPx(19))
            adapter.bindMessages(mBean.messages, false)
        } else {
            holder.view_vip_bg?.setVisible(true)
            holder.iv_good_mark?.setVisible(true)
            holder.iv_open_vip_text?.setVisible(true)
            holder.tv_open_vip_left?.setVisible(true)
            holder.tv_open_vip_right?.setVisible(true)
            holder.tv_angle?.setVisible(true)
            holder.view_vip_bg?.setBackgroundResource(CategoryColor.getVipBg(mBean.colorIndex))
            holder.recycler_view?.setPadding(0, DensityUtils.dpToPx(23), 0, DensityUtils.dpToPx(19))
            // With three messages, two are shown, and true is passed as the locked flag; null
            // messages stay null.
            adapter.bindMessages(mBean.messages?.drop(1), true)
        }
        // Listeners are set on every bind because holders are reused. The left button records a
        // click event and then opens the web page.
        holder.tv_open_vip_left?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.getInstance().track("80000170", "page", "", "", "", "click")
                WebBaseMiYuAct.start(mContext, "SSJGXQ")
            }
        })
        holder.tv_open_vip_right?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If the context is not an Activity, the click does nothing.
                val activity = mContext as? Activity ?: return
                SuperVipDialog.show(activity, "SSJGXQ")
            }
        })
    }
}
