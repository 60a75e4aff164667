/*
 * Binds the third-level rows of phrase search results, and each row holds a nested vertical list
 * driven by its own fourth-level adapter. setData stores the page type and the page listener
 * before it replaces the data, so that convert can pass both to every nested adapter. For users
 * who are not VIP, rows after the leading ones get an unlock overlay, and their nested list leaves
 * out the first message.
 */
package com.ralberen.keyboard.core

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.constants.CategoryColor
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 搜索页 三级短语
 */
class PhraseBulletSearchThirdLevelAdapter: BaseQuickAdapter<PhraseSearchBean.DetailBean, PhraseBulletSearchThirdLevelAdapter.ViewHolder>(R.layout.item_phrase_bullet_third_level_search) {
    /**
     * Page types 1 and 2 give the click handler a non-empty tracking id. Any other value gives it
     * an empty one.
     */
    private var pageType = 1
    var mUpdatePageListener: OnUpdatePageListener? = null

    fun setData(result: List<PhraseSearchBean.DetailBean>, pageType: Int, onUpdatePageListener: OnUpdatePageListener?) {
        this.pageType = pageType
        this.mUpdatePageListener = onUpdatePageListener
        setNewData(result)
    }

    override fun convert(holder: ViewHolder?, bean: PhraseSearchBean.DetailBean?) {
        if (holder == null || bean == null) {
            return
        }
        // A fresh layout manager and adapter are built on every bind, so a recycled row keeps no
        // nested state from the row it showed before.
        val manager = LinearLayoutManager(mContext)
        manager.isSmoothScrollbarEnabled = true
        manager.isAutoMeasureEnabled = true
        val phraseBulletSearchFourthLevelAdapter = PhraseBulletSearchFourthLevelAdapter()
        holder.recyclerView?.layoutManager = manager
        holder.recyclerView?.setHasFixedSize(true)
        holder.recyclerView?.isNestedScrollingEnabled = false
        holder.recyclerView?.adapter = phraseBulletSearchFourthLevelAdapter
        phraseBulletSearchFourthLevelAdapter.mDetailBean = bean
        // Header rows are subtracted so that positions count from the first data item. With 5
        // items, positions 0 to 3 count as leading and 4 does not. With 4 or fewer items, only
        // position 0 counts as leading.
        val firstTwoItems =
            if ((mData?.size ?: 0) > 4)
                holder.layoutPosition - headerLayoutCount < 4
            else
                holder.layoutPosition - headerLayoutCount < 1
        // VIP users always take the else branch, whatever the row position.
        if (!LoginHelper.isVip() && !firstTwoItems) {
            // 非VIP用户：靠前条目之后的条目显示VIP解锁提示
            holder.viewVipBg?.let { ViewUtils.setVisible(it, true) }
            holder.ivGoodMark?.let { ViewUtils.setVisible(it, true) }
            holder.tvOpenVip?.let { ViewUtils.setVisible(it, true) }
            holder.tvOpen?.let { ViewUtils.setVisible(it, true) }
            // The copy count appears only when it is positive. Otherwise the view is hidden, so a
            // recycled row cannot show a stale count.
            if (bean.useNum > 0) {
                holder.tvUseNum?.let { ViewUtils.setVisible(it, true) }
                holder.tvUseNum?.text = "已有${bean.useNum}人复制使用"
            } else {
                holder.tvUseNum?.let { ViewUtils.setVisible(it, false) }
            }
            holder.recyclerView?.setPadding(0, DensityUtils.dp2px(23), 0, DensityUtils.dp2px(19))
            holder.viewVipBg?.setBackgroundResource(CategoryColor.getBackgroundRes(bean.colorIndex))
            // drop(1) leaves out the first message. If messages is null, null is passed on.
            phraseBulletSearchFourthLevelAdapter.setPagedData(bean.messages?.drop(1), pageType, mUpdatePageListener, false)
            holder.tvOpenVip?.text = "开通超级VIP，解锁优质内容"
            // The listener is replaced on every bind and captures the adapter's current pageType.
            holder.tvOpen?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var name = if (pageType != 1 && pageType != 2) "" else "80000174"
                    EventTracker.getInstance().track(name, "page", "", "", "", "click")
                    goVip()
                }
            })
        } else {
            holder.viewVipBg?.let { ViewUtils.setVisible(it, false) }
            holder.ivGoodMark?.let { ViewUtils.setVisible(it, false) }
            holder.tvOpenVip?.let { ViewUtils.setVisible(it, false) }
            holder.tvOpen?.let { ViewUtils.setVisible(it, false) }
            holder.tvUseNum?.let { ViewUtils.setVisible(it, false) }
            holder.recyclerView?.setPadding(0, DensityUtils.dp2px(19), 0, DensityUtils.dp2px(19))
            phraseBulletSearchFourthLevelAdapter.setPagedData(bean.messages, pageType, mUpdatePageListener, false)
        }
    }

    /**
     * Every view is nullable, and convert reaches each one through safe calls, so a layout that
     * lacks an id skips that view instead of crashing.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        var rootLayout : View? = view.findViewById(com.ralberen.biz.R.id.root_layout)
        var recyclerView : RecyclerView? = view.findViewById(R.id.rv_4)
        var viewBg : View? = view.findViewById(R.id.view_bg)
        var viewVipBg: View? = view.findViewById(R.id.view_bg_vip)
        var ivGoodMark : View? = view.findViewById(R.id.iv_good_mark)
        var tvOpenVip: TextView? = view.findViewById(R.id.tv_open_vip)
        var tvOpen : View? = view.findViewById(R.id.tv_open)
        var tvUseNum: TextView? = view.findViewById(R.id.tv_use_num)
    }

    private fun goVip(){
        WebBaseMiYuAct.start(mContext, "JPSSJGXQ")
    }

}
