/*
 * Binds each message group of a phrase theme to a card that holds a nested list of its messages.
 * For every row, convert builds a fresh inner adapter and hands it the shared phraseThemeBean and
 * the group. It then chooses between the full list and a one-message locked preview. The unlock
 * check reads the VIP login state, the theme's use_mode, the collect manager's added set and the
 * group's isShow flag. The open button records an event and starts a web page.
 */
package com.ralberen.keyboard.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PhraseCollectManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils

class PhraseThemeMessageAdapter:BaseQuickAdapter<PhraseThemeDetailBean.GroupBean,PhraseThemeMessageAdapter.ViewHolder>(R.layout.item_phrase_theme_message) {
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById(R.id.root_layout)

        var recycler_view: RecyclerView? = itemView.findViewById(R.id.recycler_view) as RecyclerView?

        var view_bg: View? = itemView.findViewById(R.id.view_bg)

        var view_vip_bg: View? = itemView.findViewById(R.id.view_vip_bg)

        var iv_good_mark: View? = itemView.findViewById(R.id.iv_good_mark)

        var tv_open_vip: TextView? = itemView.findViewById(R.id.tv_open_vip) as TextView?

        var bt_open: View? = itemView.findViewById(R.id.bt_open)

        var tv_use_num: TextView? = itemView.findViewById(R.id.tv_use_num) as TextView?
    }

    /**
     * Shared by every row and passed to each inner adapter. When it is null, only VIP status,
     * isShow or the manager's answer for a null id can unlock a row.
     */
    var phraseThemeBean: PhraseThemeBean? = null

    override fun convert(holder: ViewHolder?, bean: PhraseThemeDetailBean.GroupBean?) {
        // A null holder or bean skips binding entirely, so the recycled views keep whatever they
        // showed before.
        if (holder == null||bean==null)return
        val colorIndex=bean.colorIndex
        holder.view_bg?.setBackgroundResource(CategoryColor.getBgResource(colorIndex))
        val mAdapter = PhraseThemeMessageItemAdapter()
        // The inner list does not scroll on its own and is auto-measured, so it takes its full
        // content height inside the outer row.
        val manager = LinearLayoutManager(mContext)
        manager.setSmoothScrollbarEnabled(true)
        manager.setAutoMeasureEnabled(true)
        holder.recycler_view?.layoutManager=manager
        holder.recycler_view?.setHasFixedSize(true)
        holder.recycler_view?.isNestedScrollingEnabled=false
        holder.recycler_view?.adapter = mAdapter
        // Both fields are assigned to the new inner adapter before setNewData supplies its rows.
        mAdapter.phraseThemeBean=phraseThemeBean
        mAdapter.messageGroupBean=bean

        holder.tv_open_vip?.text="开通超级VIP，解锁优质内容"
        // 未解锁时只显示第一条消息，并显示开通入口
        if (LoginHelper.isVip()
            ||(phraseThemeBean?.use_mode!=null&&phraseThemeBean?.use_mode!!.contains("1"))
            ||PhraseCollectManager.getInstance().isThemeAdded(phraseThemeBean?.id) || bean.isShow){
            // This is the unlocked layout. use_mode matches if it contains "1" anywhere, so "10"
            // also unlocks. Every overlay view is hidden explicitly because holders are recycled
            // and may still show the locked layout.
            holder.view_vip_bg?.let { ViewUtils.setVisible(it,false) }
            holder.iv_good_mark?.let { ViewUtils.setVisible(it,false) }
            holder.tv_open_vip?.let { ViewUtils.setVisible(it,false) }
            holder.bt_open?.let { ViewUtils.setVisible(it,false) }
            holder.tv_use_num?.let { ViewUtils.setVisible(it,false) }
            holder.recycler_view?.setPadding(0,DensityUtils.dp2px(9),0,DensityUtils.dp2px(9))
            mAdapter.setNewData(bean.messages,false)
        }else{
            holder.view_vip_bg?.let { ViewUtils.setVisible(it,true) }
            holder.iv_good_mark?.let { ViewUtils.setVisible(it,true) }
            holder.tv_open_vip?.let { ViewUtils.setVisible(it,true) }
            holder.bt_open?.let { ViewUtils.setVisible(it,true) }
            holder.view_vip_bg?.setBackgroundResource(CategoryColor.getVipBgResource(colorIndex))
            holder.recycler_view?.setPadding(0,DensityUtils.dp2px(22),0,DensityUtils.dp2px(9))
            // take(1) yields at most the first message, an empty list for no messages, or null
            // when messages is null. The true flag marks this call as the locked preview.
            mAdapter.setNewData(bean.messages?.take(1),true)
            // The count appears only when a first message exists with a non-empty mantle_use_num.
            // For example, "35" is inserted into the fixed text, while "" hides the view.
            if (!bean.messages.isNullOrEmpty()&&bean.messages?.get(0)?.mantle_use_num!=null&&bean.messages?.get(0)?.mantle_use_num!!.isNotEmpty()){
                holder.tv_use_num?.let { ViewUtils.setVisible(it,true) }
                holder.tv_use_num?.text="已有"+bean.messages?.get(0)?.mantle_use_num+"人复制使用"
            }else{
                holder.tv_use_num?.let { ViewUtils.setVisible(it,false) }
            }
        }
        // The listener is replaced on every bind in both branches, but the button is visible only
        // in the locked branch.
        holder.bt_open?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.getInstance().track("80000166", "entry","","","","click")
                WebBaseMiYuAct.start(mContext, "YDXQ")
            }
        })
    }
}
