/*
 * Shows the tool entries of the mine page in a four-column grid. init builds the grid and its
 * adapter once per holder. Each refreshData registers this holder as the click listener and hands
 * the bean's items to the adapter. A click on an item goes to MineItemRouter.ItemNavigator
 * together with the hosting activity.
 */
package com.ralberen.keyboard.usercenter.item

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralberen.keyboard.R
import com.ralberen.keyboard.usercenter.MineBaseViewHolder
import com.ralberen.keyboard.usercenter.MineItemRouter
import com.ralberen.keyboard.usercenter.MineToolItemAdapter
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean

class MineToolViewHolder(val mActivity: Activity, itemView: View) : MineBaseViewHolder(itemView), MineToolItemAdapter.MineItemDetailListener {
    override fun onMineItemClick(data: MineItemDetailBean) {
        MineItemRouter.ItemNavigator.navigate(mActivity, data)
    }

    private var mAdapter: MineToolItemAdapter? = null
    init {
        // Tools are laid out in a grid of four columns
        val layoutManager = GridLayoutManager(mActivity, 4)
        itemView.findViewById<RecyclerView>(R.id.rv_mine_tool)!!.layoutManager = layoutManager
        // One adapter is kept for the holder's lifetime and reused by every refreshData call.
        mAdapter = MineToolItemAdapter()
        itemView.findViewById<RecyclerView>(R.id.rv_mine_tool)!!.adapter = mAdapter

    }


    override fun refreshData(bean: MineItemBean) {
        // The listener is set again on every refresh, before the data is passed in.
        mAdapter?.setListener(this)
        mAdapter?.setData(bean.items)
    }
}
