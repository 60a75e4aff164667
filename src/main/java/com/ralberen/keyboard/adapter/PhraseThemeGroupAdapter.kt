/*
 * Binds each topic group to a row that holds its own nested vertical list of messages, shown
 * through a PhraseThemeMessageItemAdapter. Each bind sets up a fresh inner list, then either shows
 * only the first message with a badge and promo views, or shows all messages with those views
 * hidden. Set phraseThemeBean before rows are bound, because it goes to every inner adapter and
 * feeds the check that picks the mode.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.PhraseCollectManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.dialog.SuperVipDialog
import com.ralberen.keyboard.core.BaseViewHolder
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 话题详情内容适配器
 */
class PhraseThemeGroupAdapter : BaseQuickAdapter<PhraseThemeDetailBean.GroupBean, PhraseThemeGroupAdapter.ViewHolder>(R.layout.item_phrase_theme_message_active) {

    /**
     * 话题
     */
    var phraseThemeBean: PhraseThemeBean? = null

    /**
     * A null holder or item leaves the row unbound. The item's colorIndex picks both the
     * background and the badge resource.
     */
    override fun convert(holder: ViewHolder?, item: PhraseThemeDetailBean.GroupBean?) {
        if (holder == null || item == null) return
        val type = item.colorIndex

        // 背景色
        holder.backgroundView?.setBackgroundResource(CategoryColor.getBackgroundRes(type))

        // A new layout manager and adapter are made on every bind, so a recycled row never keeps
        // the previous group's inner list.
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.setSmoothScrollbarEnabled(true)
        layoutManager.setAutoMeasureEnabled(true)
        val adapter = PhraseThemeMessageItemAdapter()

        holder.recyclerView?.layoutManager = layoutManager
        holder.recyclerView?.setHasFixedSize(true)
        // With nested scrolling off, the inner list does not take part in nested scrolling with
        // the outer list.
        holder.recyclerView?.isNestedScrollingEnabled = false
        holder.recyclerView?.adapter = adapter
        // 话题
        adapter.phraseThemeBean = phraseThemeBean
        adapter.messageGroupBean = item

        // 未收藏且未展开时只显示第一条文案
        if (!LoginHelper.isLogin() && (phraseThemeBean?.use_mode?.contains("1") != true) && !PhraseCollectManager.getInstance().isThemeAdded(phraseThemeBean?.id) && !item.isShow) {
            // This branch runs only when all four checks hold: not logged in, use_mode lacks "1"
            // (a null use_mode also counts), the theme is not in the collection, and the group is
            // not expanded. For example, a logged-in user always gets the full list.
            holder.colorBadgeView?.let { ViewUtils.setVisible(it, true) }
            holder.goodMarkView?.let { ViewUtils.setVisible(it, true) }
            holder.openVipTextView?.let { ViewUtils.setVisible(it, true) }
            holder.detailLinkView?.let { ViewUtils.setVisible(it, true) }
            holder.moreButtonView?.let { ViewUtils.setVisible(it, true) }
            holder.tvAngle?.let { ViewUtils.setVisible(it, true) }
            holder.colorBadgeView?.setBackgroundResource(CategoryColor.getBadgeRes(type))
            // Top padding is 32dp here, compared with 9dp in full mode.
            holder.recyclerView?.setPadding(0, DensityUtils.dp2px(32), 0, DensityUtils.dp2px(9))
            // take(1) gives at most one message, so an empty list stays empty. Null messages are
            // passed on as null.
            adapter.setNewData(item.messages?.take(1), true)
        } else {
            // 显示全部文案
            holder.colorBadgeView?.let { ViewUtils.setVisible(it, false) }
            // Each view is hidden again explicitly, because a recycled holder may still show them
            // from the other branch.
            holder.goodMarkView?.let { ViewUtils.setVisible(it, false) }
            holder.openVipTextView?.let { ViewUtils.setVisible(it, false) }
            holder.detailLinkView?.let { ViewUtils.setVisible(it, false) }
            holder.moreButtonView?.let { ViewUtils.setVisible(it, false) }
            holder.tvAngle?.let { ViewUtils.setVisible(it, false) }
            holder.recyclerView?.setPadding(0, DensityUtils.dp2px(9), 0, DensityUtils.dp2px(9))
            adapter.setNewData(item.messages, false)
        }
        // 查看详情
        holder.detailLinkView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both click handlers send the same event and differ only in the fifth argument,
                // "2" here and "3" below.
                EventTracker.getInstance().track("80000166", "entry", "", "", "2", "click")

                WebBaseMiYuAct.start(mContext, "YDXQ")
            }
        })
        // 更多免费机会
        holder.moreButtonView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.getInstance().track("80000166", "entry", "", "", "3", "click")

                // If the context is not an Activity, the elvis return leaves onClick without
                // showing the dialog.
                SuperVipDialog.show(mContext as? Activity
                        ?: return, "YDXQMFSY")
            }
        })
    }

    /**
     * Views are looked up once per holder. Any of them may be null, which is why every use above
     * goes through a safe call.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        // 内容布局
        var rootLayout: View? = itemView.findViewById(R.id.root_layout)
        // 内容列表
        var recyclerView: RecyclerView? = itemView.findViewById(R.id.messageRecyclerView)
        // 背景
        var backgroundView: View? = itemView.findViewById(R.id.backgroundView)
        // 角标
        var colorBadgeView: View? = itemView.findViewById(R.id.colorBadgeView)
        var goodMarkView: View? = itemView.findViewById(R.id.iv_good_mark)
        var openVipTextView: View? = itemView.findViewById(R.id.iv_open_vip_text)
        // 查看详情
        var detailLinkView: View? = itemView.findViewById(R.id.detailLinkView)
        // 更多免费
        var moreButtonView: View? = itemView.findViewById(R.id.moreButtonView)
        var tvAngle: View? = itemView.findViewById(R.id.tv_angle)
    }
}
