/*
 * setData copies the given list into the adapter's own list and redraws everything. Each bound row
 * shows the entry's icon and title and reports taps to whichever listener is set at the moment of
 * the tap.
 */
package com.ralberen.keyboard.usercenter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils

/** The Mine tab's tool grid: one icon and title per entry; a tap goes to the listener. */
class MineToolItemAdapter : RecyclerView.Adapter<MineToolItemAdapter.ToolViewHolder>() {

    interface MineItemDetailListener {
        fun onMineItemClick(data: MineItemDetailBean)
    }

    private var mListener: MineItemDetailListener? = null

    private val mDataList = ArrayList<MineItemDetailBean>()

    class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setListener(listener: MineItemDetailListener?) {
        mListener = listener
    }

    /**
     * A null list empties the grid.
     */
    fun setData(list: List<MineItemDetailBean>?) {
        mDataList.clear()
        if (list != null) {
            mDataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_mine_tool_item, parent, false)
        return ToolViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        val data = mDataList[position]
        val icon = holder.itemView.findViewById<ImageView>(R.id.iv_mine_item)!!
        // The bundled drawable is used only when there is no icon url and iconRes is positive;
        // otherwise the url goes to ImageLoader.
        if (ViewUtils.isEmpty(data.iconUrl) && data.iconRes > 0) {
            icon.setImageResource(data.iconRes)
        } else {
            ImageLoader.load(holder.itemView.context, icon, data.iconUrl)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_mine_title)!!.text = data.title
        // The listener is read at tap time, so a setListener call after binding still takes
        // effect, and a null listener ignores taps.
        holder.itemView.setOnClickListener { mListener?.onMineItemClick(data) }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }
}
