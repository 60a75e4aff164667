/*
 * Shows PhraseThemeDetailBean names as a list in which exactly one row is drawn as selected. The
 * selected index is kept in selectedPosition, which both convert and setSelectedPosition use; any
 * change calls notifyDataSetChanged so every visible row rebinds with the new highlight. A tap
 * calls the listener first and only then moves the selection.
 */
package com.ralberen.keyboard.core

import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.cyralin.llibrary.utils.ResourcesUtils

/**短语二级目录Adapter*/
class BulletPhraseSecondLevelAdapter :
    BaseQuickAdapter<PhraseThemeDetailBean, BulletPhraseSecondLevelAdapter.ViewHolder>(R.layout.item_phrase_bullet_second_level) {

    /**
     * Starts at 0, so the first row looks selected before any tap; it is never checked against the
     * item count.
     */
    private var selectedPosition = 0

    fun getSelectedPosition() = selectedPosition

    /**
     * Rebinds all rows even when position equals the current selection.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolder?, bean: PhraseThemeDetailBean) {
        holder?.let {
            it.tvMenu?.text = bean.name

            // Rows are recycled, so both branches must set the background and text colour, or a
            // reused view would keep the old highlight.
            if (it.adapterPosition == selectedPosition) {
                it.tvMenu?.setBackgroundResource(R.drawable.ic_phrase_keyboard_detail_menu_selected)
                it.tvMenu?.setTextColor(ResourcesUtils.getResources().getColor(R.color.color_6BA4FF))
            } else {
                it.tvMenu?.setBackgroundResource(com.ralberen.biz.R.color.transparent)
                it.tvMenu?.setTextColor(ResourcesUtils.getResources().getColor(com.ralberen.biz.R.color.color_666666))
            }

            it.tvMenu?.setOnClickListener {
                // The listener runs before selectedPosition changes, so getSelectedPosition called
                // inside the callback still returns the previous row.
                listener?.onItemClick(this, it, holder.adapterPosition)

                // Tapping the row that is already selected skips the full rebind.
                if (selectedPosition != holder.adapterPosition) {
                    selectedPosition = holder.adapterPosition
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The click handler in convert reads only this field.
     */
    private var listener: OnItemClickListener? = null
    override fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var tvMenu: TextView? = null

        init {
            tvMenu = view.findViewById(R.id.tv_menu)
        }
    }

}
