package com.ralberen.keyboard.usercenter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralberen.keyboard.core.MineItemBean

/**
 * Base of the Mine tab's list rows: each row is bound with its [MineItemBean] and hears when the
 * tab is shown or hidden.
 */
abstract class MineBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun refreshData(bean: MineItemBean)

    open fun onPageShow() {
    }

    open fun onPageHide() {
    }
}
