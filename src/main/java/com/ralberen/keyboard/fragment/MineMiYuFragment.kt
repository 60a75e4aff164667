/*
 * Builds the Mine tab as one RecyclerView of six fixed rows: header, likes, collection, tools,
 * banner and settings, in that order. Each row is a MineItemBean whose type picks both the view
 * type and the holder class that binds it; the tools row also carries the list from the router's
 * tools(). The adapter records every holder it creates, so onShow and onHide can pass the tab's
 * visibility on to each of them. onShow rebinds all rows first and only then tells the holders the
 * page is shown.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.R
import com.ralberen.keyboard.core.MineItemBean
import com.ralberen.keyboard.usercenter.MineBaseViewHolder
import com.ralberen.keyboard.usercenter.MineItemRouter
import com.ralberen.keyboard.usercenter.item.MineBannerViewHolder
import com.ralberen.keyboard.usercenter.item.MineCollectionViewHolder
import com.ralberen.keyboard.usercenter.item.MineHeaderViewHolder
import com.ralberen.keyboard.usercenter.item.MineLikeViewHolder
import com.ralberen.keyboard.usercenter.item.MineSettingViewHolder
import com.ralberen.keyboard.usercenter.item.MineToolViewHolder

/**
 * The home screen's Mine tab: a list of rows, each bound by the view holder of its type; the shown holders hear when the tab is shown or hidden.
 */
class MineMiYuFragment : BaseMiYuFragment() {

    /**
     * Lives as long as the fragment, not its view, so it outlasts a recreated view.
     */
    private val mItems = ArrayList<MineItemBean>()
    private val mAdapter = MineAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        // Clearing first keeps the six rows from doubling when the view is created again for the
        // same fragment instance.
        mItems.clear()
        mItems.add(MineItemBean(MineItemBean.TYPE_HEADER))
        mItems.add(MineItemBean(MineItemBean.TYPE_LIKE))
        mItems.add(MineItemBean(MineItemBean.TYPE_COLLECTION))
        mItems.add(MineItemBean(MineItemBean.TYPE_TOOL).apply { list = MineItemRouter.ItemNavigator.tools() })
        mItems.add(MineItemBean(MineItemBean.TYPE_BANNER))
        mItems.add(MineItemBean(MineItemBean.TYPE_SETTING))
        // The adapter is already attached here, so it must be told the rows were filled.
        mAdapter.notifyDataSetChanged()
        return view
    }

    override fun onShow() {
        super.onShow()
        // Rebinds the rows, so login or VIP changes made elsewhere show when the tab comes back.
        mAdapter.notifyDataSetChanged()
        // Runs after the rebind request, so each holder hears onPageShow with its row data already
        // queued for refresh.
        for (holder in mAdapter.holders) {
            holder.onPageShow()
        }
    }

    override fun onHide() {
        super.onHide()
        for (holder in mAdapter.holders) {
            holder.onPageHide()
        }
    }

    private inner class MineAdapter : RecyclerView.Adapter<MineBaseViewHolder>() {

        /**
         * Holders are added in onCreateViewHolder and never removed; like mItems, this list lives
         * as long as the fragment.
         */
        val holders = ArrayList<MineBaseViewHolder>()

        override fun getItemViewType(position: Int): Int {
            // The row's type is its view type, so RecyclerView reuses a holder only for a row of
            // the same type.
            return mItems[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineBaseViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // requireActivity throws when the fragment has no activity; each holder gets the
            // activity rather than the parent's context.
            val host = requireActivity()
            // The type picks both the layout and the holder class; any type not matched here falls
            // back to the banner holder.
            val holder = when (viewType) {
                MineItemBean.TYPE_HEADER -> MineHeaderViewHolder(host, inflater.inflate(R.layout.adapter_mine_header, parent, false))
                MineItemBean.TYPE_LIKE -> MineLikeViewHolder(host, inflater.inflate(R.layout.adapter_mine_like, parent, false))
                MineItemBean.TYPE_COLLECTION -> MineCollectionViewHolder(host, inflater.inflate(R.layout.adapter_mine_collection, parent, false))
                MineItemBean.TYPE_SETTING -> MineSettingViewHolder(host, inflater.inflate(R.layout.adapter_mine_setting, parent, false))
                MineItemBean.TYPE_TOOL -> MineToolViewHolder(host, inflater.inflate(R.layout.adapter_mine_tool, parent, false))
                else -> MineBannerViewHolder(host, inflater.inflate(R.layout.adapter_mine_banner, parent, false))
            }
            // Recorded at creation, so onShow and onHide reach every holder made, whether or not
            // it is bound now.
            holders.add(holder)
            return holder
        }

        override fun onBindViewHolder(holder: MineBaseViewHolder, position: Int) {
            // Each bind hands the holder its whole row bean, so the tools row's list goes along
            // with it.
            holder.refreshData(mItems[position])
        }

        override fun getItemCount(): Int {
            // Zero before onCreateView has run, six after it.
            return mItems.size
        }
    }
}
