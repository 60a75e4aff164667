/*
 * Shows key style groups in a vertical list, each row holding a title and a six-column grid of
 * drawable builders backed by its own content adapter. Rows come from setData, and each bound row
 * with a non-empty type registers its content adapter under that type. Clicks in a grid come back
 * through onClickConfirm, which passes the builder to the listener set by setItemClick and clears
 * the selection in the group clicked before.
 */
package com.ralberen.keyboard.theme

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.CustomizeKeyStyleBean
import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder
import com.cyralin.llibrary.utils.text.StringUtils

class ThemeCustomKeyStyleAdapter(private val mContext: Activity) :
    RecyclerView.Adapter<ThemeCustomKeyStyleAdapter.CustomizeThemeKeyStyleViewHolder>(),
    CustomThemeKeyStyleContentAdapter.OnItemClick {
    private var mKeyStyleClick: OnItemClickListener? = null
    private val mDataList: ArrayList<CustomizeKeyStyleBean> = ArrayList()
    /**
     * Type of the group that got the last click; it starts as an empty string, which bindData
     * never stores as a key, so the first click resets nothing.
     */
    private var mLastClickType = ""
    /**
     * Maps each group type to the content adapter from that row's latest bind; a rebind replaces
     * the entry.
     */
    private val mAdapterMap: MutableMap<String, CustomThemeKeyStyleContentAdapter> = HashMap()

    fun setData(list: ArrayList<CustomizeKeyStyleBean>) {
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setItemClick(listener: OnItemClickListener?) {
        this.mKeyStyleClick = listener
    }


    /**
     * The listener is told first, then selection is cleared; for example, a click in type "1" then
     * one in "2" resets and redraws the "1" adapter and sets the last type to "2", while a further
     * click in "2" resets nothing.
     */
    override fun onClickConfirm(drawableBuilder: AbsDrawableBuilder, type: String) {
        mKeyStyleClick?.onCustomKeyStyleItemClick(drawableBuilder)
        // Clear the selection of the previously clicked group when another group is clicked
        if (mLastClickType != type) {
            mAdapterMap[mLastClickType]?.reset()
            mAdapterMap[mLastClickType]?.notifyDataSetChanged()
            mLastClickType = type
        }
    }

    interface OnItemClickListener {
        fun onCustomKeyStyleItemClick(data: AbsDrawableBuilder)
    }

    inner class CustomizeThemeKeyStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById<TextView>(R.id.tv_custom_key_style_title)!!
        private val keyRecyclerView: RecyclerView =
            itemView.findViewById<RecyclerView>(R.id.custom_key_style_recycler)!!

        fun bindData(keyStyleBean: CustomizeKeyStyleBean) {
            // A group with no builders hides both views but still takes a row position.
            if (!StringUtils.isCollectionEmpty(keyStyleBean.drawableBuilders)) {
                tvTitle.visibility = View.VISIBLE
                keyRecyclerView.visibility = View.VISIBLE
                tvTitle.text = keyStyleBean.title
                val gridLayoutManager = GridLayoutManager(mContext, 6)
                keyRecyclerView.layoutManager = gridLayoutManager
                // A new content adapter is made on every bind, so any state in this row's earlier
                // adapter is dropped when the row is rebound.
                val contentAdapter = CustomThemeKeyStyleContentAdapter()
                contentAdapter.setOnItemClick(this@ThemeCustomKeyStyleAdapter)
                keyRecyclerView.adapter = contentAdapter
                if (!StringUtils.isEmpty(keyStyleBean.type)) {
                    mAdapterMap[keyStyleBean.type] = contentAdapter
                }
                contentAdapter.setData(keyStyleBean.drawableBuilders)
            } else {
                tvTitle.visibility = View.GONE
                keyRecyclerView.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: CustomizeThemeKeyStyleViewHolder, position: Int) {
        holder.bindData(mDataList[position])
    }


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomizeThemeKeyStyleViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.new_theme_customize_key_grid_item, parent, false)
        return CustomizeThemeKeyStyleViewHolder(itemView)
    }

    companion object {
        const val CLOUD_TYPE = "1"
        const val LOCAL_TYPE = "2"
    }
}
