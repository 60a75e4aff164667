/*
 * Shows a single-row grid of entries inside the user-center list and routes taps on them. The
 * constructor wires a GridLayoutManager, a MineMiddleItemAdapter and spacing decoration to the
 * same RecyclerView once. refreshData then sets the span count from the item list, hands the list
 * to the adapter and registers this holder as its click listener. Page show and hide calls are
 * passed straight to the adapter, and each tapped item is sent to MineItemRouter.ItemNavigator
 * with the host activity.
 */
package com.ralberen.keyboard.usercenter.item

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean
import com.cyralin.llibrary.utils.ResourceUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.usercenter.MineBaseViewHolder
import com.ralberen.keyboard.usercenter.MineItemRouter
import com.ralberen.keyboard.usercenter.MineMiddleItemAdapter
import com.cyralin.llibrary.utils.DensityUtils

class MineMiddleViewHolder(val activity: Activity,itemView: View) : MineBaseViewHolder(itemView),
    MineMiddleItemAdapter.MineItemDetailListener {


    private val layoutManager: GridLayoutManager
    private val adapter: MineMiddleItemAdapter

    /**
     * The four columns only hold until the first non-empty refreshData resets the span count.
     */
    init {
        layoutManager = GridLayoutManager(activity, 4)
        itemView.findViewById<RecyclerView>(R.id.rv_mine_item_container)!!.layoutManager=layoutManager
        adapter= MineMiddleItemAdapter()
        itemView.findViewById<RecyclerView>(R.id.rv_mine_item_container)!!.adapter=adapter
        itemView.findViewById<RecyclerView>(R.id.rv_mine_item_container)!!
            .addItemDecoration(SpaceItemDecoration(DensityUtils.dip2px(10),
                ResourceUtils.getColor(R.color.white)))
    }


    override fun refreshData(itemData: MineItemBean) {
        adapter.setOnMineItemClick(this)
        itemData.list?.let {
            // One column per item keeps every item in a single row, e.g. 3 items give 3 columns.
            // An empty list keeps the previous span count, because GridLayoutManager needs a span
            // count of at least 1.
            if (it.isNotEmpty()) layoutManager.spanCount=it.size
        }
        // itemData.list is passed as is, including when it is null.
        adapter.setData(itemData.list)

    }

    override fun onPageShow() {
        adapter.onPageShow()
    }

    override fun onPageHide() {
        adapter.onPageHide()
    }


    /**
     * 我的页面中间单个模块点击的时候
     * */
    override fun onMineItemClick(data: MineItemDetailBean) {
        MineItemRouter.ItemNavigator.navigate(activity, data)

    }
}
