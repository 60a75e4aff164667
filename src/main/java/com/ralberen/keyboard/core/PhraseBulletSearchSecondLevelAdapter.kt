/*
 * Shows search-result tag names as a list with one highlighted row, using the same
 * selectedPosition and full-rebind pattern as the theme list. The selected row also gets 16sp text
 * against 14sp for the rest. Unlike BulletPhraseSecondLevelAdapter, a tap updates the selection
 * before the listener is called. No setter exists, so only taps change the selection.
 */
package com.ralberen.keyboard.core

import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.cyralin.llibrary.utils.ResourcesUtils

/**短语搜索结果二级目录Adapter*/
class PhraseBulletSearchSecondLevelAdapter : BaseQuickAdapter<PhraseSearchBean.DetailBean, PhraseBulletSearchSecondLevelAdapter.ViewHolder>(R.layout.item_phrase_bullet_second_level_search){

    /**
     * Starts at 0, so the first tag is highlighted at first; nothing shown here resets it when new
     * data is bound.
     */
    private var selectedPosition = 0

    override fun convert(holder: ViewHolder?, bean: PhraseSearchBean.DetailBean?) {
        holder?.let {
            // A null bean binds nothing, so the row keeps whatever text and styling it had before.
            bean?.let {
                holder.tvMenu?.text = bean.tagName

                if (holder.adapterPosition == selectedPosition) {
                    holder.tvMenu?.setBackgroundResource(R.drawable.ic_phrase_detail_menu_selected)
                    holder.tvMenu?.setTextColor(ResourcesUtils.getResources().getColor(R.color.color_common_btn))
                    // Text size is set in both branches so a recycled row does not keep the 16sp
                    // size.
                    holder.tvMenu?.textSize = 16F
                } else {
                    holder.tvMenu?.setBackgroundResource(com.ralberen.biz.R.color.transparent)
                    holder.tvMenu?.setTextColor(ResourcesUtils.getResources().getColor(com.ralberen.biz.R.color.color_666666))
                    holder.tvMenu?.textSize = 14F
                }

                holder.tvMenu?.setOnClickListener {
                    // The selection changes first, so getSelectedPosition inside the callback
                    // already returns the tapped row.
                    if (selectedPosition != holder.adapterPosition) {
                        selectedPosition = holder.adapterPosition
                        notifyDataSetChanged()
                    }

                    // Here this is the adapter and it is the tapped view.
                    listener?.onItemClick(this, it, holder.adapterPosition)
                }
            }
        }

    }

    fun getSelectedPosition() = selectedPosition

    private var listener : OnItemClickListener? = null
    override fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * tv_menu is looked up once when the holder is created, so convert does not repeat
     * findViewById on each bind.
     */
    class ViewHolder(view: View) : BaseViewHolder(view){
        var tvMenu : TextView? = null

        init {
            tvMenu = view.findViewById(R.id.tv_menu)
        }
    }

}
