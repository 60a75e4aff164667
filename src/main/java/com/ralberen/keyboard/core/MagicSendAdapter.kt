/*
 * Adapter for a RecyclerView of magic-send options, each shown as a background image sized so that
 * three fit across the window. The init block works out item width and height once from the window
 * width and a padding dimension, and bind applies them to every item. bind also stores the item's
 * position as the image tag and registers the adapter itself as the click handler. onClick reads
 * that tag back, checks its range and passes the matching type string from mItemTypeList to the
 * listener set through setOnItemClickListener.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.util.DrawableUtils
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils

/**
 * 魔法发送选项的适配器，每项宽度按每行3个计算
 **/
class MagicSendAdapter : RecyclerView.Adapter<MagicSendAdapter.MagicSendViewHolder>(), View.OnClickListener {

     interface MagicItemClickListener {
        fun onItemClick(type: String)
    }

    private var mItemClickListener: MagicItemClickListener? = null

    /**
     * Ratio of item height to item width.
     */
    private val scale = 0.7
    /**
     * Array order fixes each option's position, and the position stored in the image tag indexes
     * this array in onClick.
     */
    private val mItemTypeList = arrayOf(
        Pair(R.drawable.bg_magic_repeat, "magic_send_repeat"),//连发
        Pair(R.drawable.bg_magic_reversal, "magic_send_reversal"),//倒反
        Pair(R.drawable.bg_magic_single, "magic_send_single"),
        Pair(R.drawable.bg_magic_echo, "magic_send_echo"),//回音
        Pair(R.drawable.bg_magic_loud, "magic_send_loud"),//扩音器
    )

    var itemPadding: Int = 0
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    init {
        val totalWidth = DrawableUtils.getCurWindowSize(AppUtil.getAppContext())[0]
        val context: Context = AppUtil.getAppContext()
        itemPadding =
            context.resources.getDimension(R.dimen.adapter_magic_send_item_padding).toInt()
        // Subtracts 20 dp and four paddings from the window width and splits the rest three ways;
        // with a 1080 px window, 60 px for the 20 dp and 12 px padding this gives (1080 - 60 - 48)
        // / 3 = 324, and height becomes 226 after the 0.7 scale truncates.
        itemWidth =
            (totalWidth - DensityUtils.dip2px(20) - 4 * itemPadding) / 3
        itemHeight = (itemWidth * scale).toInt()
    }

    /**
     *item间距
     **/
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item gets the same space on all four sides, so two neighbouring items end up
            // separated by twice the space.
            outRect.top = space
            outRect.right = space
            outRect.bottom = space
            outRect.left = space
            if (parent.getChildPosition(view) == 0) {
                outRect.left = space
            }
        }
    }

    inner class MagicSendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mImage = itemView.findViewById<ImageView>(R.id.iv_magic_send)!!
        private val root = itemView.findViewById<ConstraintLayout>(R.id.cl_root)!!

        fun bind(position: Int) {
            val layoutParams = mImage.layoutParams
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight
            mImage.layoutParams = layoutParams
            // The root receives the same LayoutParams object as the image, so the container takes
            // the image's width and height.
            root.layoutParams = layoutParams

            mImage.setBackgroundResource(mItemTypeList[position].first)
            // One listener serves every item, and this tag is how onClick tells the items apart.
            mImage.setTag(position)
            mImage.setOnClickListener(this@MagicSendAdapter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagicSendViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_magic_send_item, parent, false)
        return MagicSendViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mItemTypeList.size
    }

    override fun onBindViewHolder(holder: MagicSendViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onClick(v: View?) {
        v?.run {
            val position = tag as Int
            val itemCount = mItemTypeList.size
            // Drops a position outside the array; with five options, a tag of 5 returns without
            // notifying anyone.
            if (position < 0 || itemCount <= position) return
            // If no listener has been set, the click is ignored.
            mItemClickListener?.onItemClick(mItemTypeList[position].second)
        }
    }

    fun setOnItemClickListener(itemClickListener: MagicItemClickListener?) {
        mItemClickListener = itemClickListener
    }
}
