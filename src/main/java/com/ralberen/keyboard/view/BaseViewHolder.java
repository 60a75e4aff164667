package com.ralberen.keyboard.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlinx.android.extensions.LayoutContainer;

/**
 * A row holder that fills its row from one item in {@link #bind}; as a layout container it lets
 * Kotlin subclasses reach the row's views by their ids.
 *
 * @param <T> the item type
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements LayoutContainer {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T data, int position);

    @Override
    public View getContainerView() {
        return itemView;
    }
}
