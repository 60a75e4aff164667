package com.ralberen.keyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list or grid adapter over a list of items whose rows are made and bound through a holder:
 * the subclass makes the holder and binds an item to it; a recycled row keeps its holder as tag.
 */
public abstract class BaseGridAdapter<T> extends BaseAdapter {

    /** One row's views; the row's root is what the list shows. */
    public abstract static class ThemeBaseHolder {
        public final int viewType;

        public ThemeBaseHolder(int viewType) {
            this.viewType = viewType;
        }

        protected abstract View getRootView();
    }

    protected final List<T> items = new ArrayList<>();
    private final LayoutInflater inflater;
    protected final Context context;

    public BaseGridAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Makes the holder of the row at this position. */
    protected abstract ThemeBaseHolder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater);

    protected abstract void bindViewHolder(int position, ThemeBaseHolder holder);

    public void setItems(Collection<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setData(Collection<T> data) {
        setItems(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeBaseHolder holder;
        if (convertView == null) {
            holder = createViewHolder(position, parent, inflater);
            convertView = holder.getRootView();
            convertView.setTag(holder);
        } else {
            holder = (ThemeBaseHolder) convertView.getTag();
        }
        bindViewHolder(position, holder);
        return convertView;
    }
}
