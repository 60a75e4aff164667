/*
 * Shows theme names as a menu list with one highlighted row. Each bound row is styled by comparing
 * its adapter position with selectedPosition. Tapping a row's text reports the click to the stored
 * listener, then moves the highlight and redraws every row.
 */
package com.ralberen.keyboard.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseQuickAdapter.OnItemClickListener
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.cyralin.llibrary.utils.ContextUtils

class PhraseThemeMenuAdapter(var context: Context?) : BaseQuickAdapter<PhraseThemeDetailBean, PhraseThemeMenuAdapter.ViewHolder>(R.layout.item_phrase_theme_menu) {

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private var selectedPosition = 0

    private var listener: OnItemClickListener? = null // 单击事件接口对象

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolder?, bean: PhraseThemeDetailBean?) {
        if (holder == null || bean == null) {
            return
        }

        holder.menuTextView?.text = bean.name

        // Both branches set all three styles because a reused holder may still carry the highlight
        // from an earlier row.
        if (holder.adapterPosition == selectedPosition) {
            holder.menuTextView?.setBackgroundResource(R.drawable.ic_phrase_detail_menu_selected)
            holder.menuTextView?.setTextColor(ContextUtils.getContext().getColor(R.color.color_common_btn))
            holder.menuTextView?.textSize = 16F
        } else {
            holder.menuTextView?.setBackgroundResource(R.color.transparent)
            holder.menuTextView?.setTextColor(ContextUtils.getContext().getColor(R.color.color_666666))
            holder.menuTextView?.textSize = 14F
        }

        holder.menuTextView?.setOnClickListener {
            // The listener runs before the selection changes, so getSelectedPosition inside the
            // callback still returns the previous row.
            listener?.onItemClick(this@PhraseThemeMenuAdapter, it, holder.adapterPosition)
            if (selectedPosition != holder.adapterPosition) {
                selectedPosition = holder.adapterPosition
                // A full refresh is needed so the previously selected row loses its highlight.
                notifyDataSetChanged()
            }
        }
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var menuTextView: TextView? = null

        init {
            menuTextView = itemView.findViewById(R.id.tv_menu)
        }
    }

    /**
     * The click handler in convert reads this field.
     */
    override fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
