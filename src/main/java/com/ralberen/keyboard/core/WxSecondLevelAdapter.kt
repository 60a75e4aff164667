/*
 * Shows a list of WechatExpressionBean names in a RecyclerView, marks one row as selected and
 * reports taps. setData replaces the list, and onCreateViewHolder inflates each row.
 * SecondLevelViewHolder.bindData styles each row from the shared selectedPosition and stores the
 * row index as the tag of its click target. onClick is the one listener for every row: it reads
 * that tag back, updates selectedPosition and passes the bean's id to the OnItemClickConfirm
 * listener.
 */
package com.ralberen.keyboard.core

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.WechatExpressionBean
import com.cyralin.llibrary.utils.DensityUtils

class WxSecondLevelAdapter(val mContext: Context) : RecyclerView.Adapter<WxSecondLevelAdapter.SecondLevelViewHolder>(), View.OnClickListener {

    /**
     * Index into secondLevelList of the highlighted row. It starts at 0 and is written only by
     * setData and onClick.
     */
    private var selectedPosition = 0
    private var itemClickListener: OnItemClickConfirm? = null
    /**
     * These literals exceed Int's range, so Kotlin types them as Long. bindData converts them with
     * toInt() to get the ARGB Int that setTextColor takes.
     */
    val mSelectedTextColor = 0xFF333333
    val mNormalTextColor = 0xFF666666
    private val secondLevelList = ArrayList<WechatExpressionBean>()

    /**
     * A null list empties the adapter and leaves selectedPosition unchanged. A non-null list
     * resets the selection to the first row.
     */
    fun setData(list: ArrayList<WechatExpressionBean>?) {
        secondLevelList.clear()
        list?.let {
            selectedPosition = 0
            secondLevelList.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClickConfirm: OnItemClickConfirm?) {
        itemClickListener = onItemClickConfirm
    }

    override fun getItemCount(): Int = secondLevelList.size

    override fun onBindViewHolder(holder: SecondLevelViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecondLevelViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_wx_emoji_second_layout, parent, false)
        return SecondLevelViewHolder(view)
    }

    inner class SecondLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rlContent = itemView.findViewById<ConstraintLayout>(R.id.rl_second_item_content)!!
        private val titleView: TextView = itemView.findViewById<TextView>(R.id.item_quick_phrases_view_tv_title)!!
        private val selectTag = itemView.findViewById<ImageView>(R.id.select_tag)!!

        fun bindData(position: Int) {
            // The selected row gets mSelectedTextColor and every other row gets mNormalTextColor.
            if (selectedPosition == position) {
                selectTag.visibility = View.VISIBLE
                titleView.setTextColor(mSelectedTextColor.toInt())
            } else {
                selectTag.visibility = View.INVISIBLE
                titleView.setTextColor(mNormalTextColor.toInt())
            }

            // The first row gets 10dp of top padding instead of 5dp, which adds space above the
            // list; bottom padding is 5dp for every row.
            if (position == 0) {
                rlContent.setPadding(0, DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(5))
            } else {
                rlContent.setPadding(0, DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5))
            }
            titleView.typeface = FontUtils.getTypeface(true)
            val itemBean = secondLevelList[position]
            titleView.text = itemBean.name

            // The tag carries this row's position to onClick, which casts it back to Int to find
            // the bean.
            rlContent.tag = position
            rlContent.setOnClickListener(this@WxSecondLevelAdapter)
        }
    }


    override fun onClick(v: View?) {
        selectedPosition = v?.tag as Int
        val itemBean = secondLevelList[selectedPosition]
        // The id comes from the tapped bean, and isLocked is always passed as false.
        itemClickListener?.onConfirmItemClick(itemBean.id, false)
    }

    interface OnItemClickConfirm {
        fun onConfirmItemClick(id: String, isLocked: Boolean)
    }
}
