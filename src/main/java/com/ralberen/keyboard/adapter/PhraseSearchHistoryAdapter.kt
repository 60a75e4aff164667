/*
 * Shows each past search text and registers taps on the row and on its cross; remove deletes one
 * entry by its data position.
 */
package com.ralberen.keyboard.adapter

import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/** The phrase search's recent texts: tapping a row searches it again, its cross deletes it. */
class PhraseSearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_phrase_search_history) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper ?: return
        helper.getView<TextView>(R.id.tv_name)?.text = item
        helper.addOnClickListener(R.id.root_layout)
        helper.addOnClickListener(R.id.iv_delete)
    }

    fun remove(position: Int) {
        if (position < 0 || position >= data.size) {
            return
        }
        data.removeAt(position)
        // Adapter rows count the headers first, so with one header, removing entry 2 notifies row
        // 3; the rows after it are then rebound because their positions moved.
        notifyItemRemoved(position + headerLayoutCount)
        notifyItemRangeChanged(position + headerLayoutCount, data.size - position)
    }
}
