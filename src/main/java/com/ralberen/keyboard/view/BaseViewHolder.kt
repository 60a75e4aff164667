package com.ralberen.keyboard.view

import android.support.v7.widget.RecyclerView
import android.view.View
import kotlinx.android.extensions.LayoutContainer

/**
 * A list row that binds one item of type [T]; its views may be reached through the layout's ids.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override open val containerView: View?
        get() = itemView

    abstract fun bind(data: T, position: Int)
}
