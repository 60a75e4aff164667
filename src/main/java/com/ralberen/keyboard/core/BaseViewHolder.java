/*
 * Each row's child views are looked up by id once and kept in a SparseArray. A click on a child
 * registered from convert is sent to the adapter that created the holder, which onCreateViewHolder
 * attaches through setAdapter. The position is worked out at click time.
 */
package com.ralberen.keyboard.core;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder of {@link BaseQuickAdapter}: caches the row's child views and routes the clicks of
 * the children registered with {@link #addOnClickListener} to the adapter's item-child listener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * A missing id is stored as null, and SparseArray.get cannot tell that apart from an absent
     * key, so the lookup is repeated on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    /**
     * Returns this so calls can be chained. Calling it on every bind replaces the earlier listener
     * instead of adding another one.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before setAdapter has run, or without an item-child listener, the tap does
                    // nothing.
                    if (adapter != null && adapter.getOnItemChildClickListener() != null) {
                        int position = getLayoutPosition() - adapter.getHeaderLayoutCount();
                        adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
                    }
                }
            });
        }
        return this;
    }

    void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }
}
