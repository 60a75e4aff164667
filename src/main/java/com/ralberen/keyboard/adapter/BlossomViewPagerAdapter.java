/*
 * Provides view pager pages, each a vertical RecyclerView list built lazily from one tab's items
 * and cached in pageViews by position. setTabs replaces every tab and clears the cache, while
 * addTab appends a tab and keeps text, which for type 2 sets the text size on page 1.
 * instantiateItem grows the cache when tabs outnumber it and builds each list at most once.
 * destroyItem only detaches a view, so a revisited page reuses its cached list.
 */
package com.ralberen.keyboard.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralberen.keyboard.bean.blossom.BlossomTabBean;
import com.cyralin.llibrary.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlossomViewPagerAdapter extends PagerAdapter {
    private RecyclerView[] pageViews;
    private String text;
    private List<BlossomTabBean> tabs = new ArrayList<>();
    private BlossomTxtAdapter.OnItemClickListener itemListener;

    private int type;

    public BlossomViewPagerAdapter(int type) {
        this.type = type;
    }

    public void setTabs(List<BlossomTabBean> tabs) {
        // Null or empty input is ignored, so the current tabs and cached pages stay as they were.
        if (tabs != null && tabs.size() > 0) {
            this.tabs.clear();
            this.tabs.addAll(tabs);
            // A fresh array drops every cached list, so each page is rebuilt from the new tabs.
            pageViews = new RecyclerView[this.tabs.size()];
            notifyDataSetChanged();
        }
    }

    public void setItemListener(BlossomTxtAdapter.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The cache is not resized here; instantiateItem grows it when this tab's position is first
     * shown.
     */
    public void addTab(BlossomTabBean tab, String text) {
        this.text = text;
        this.tabs.add(tab);
        notifyDataSetChanged();
    }

    public BlossomTabBean getTab(int position) {
        if (tabs != null && position < tabs.size())
            return tabs.get(position);
        return null;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Covers tabs added only through addTab, before any setTabs call has created the cache.
        if (pageViews == null) {
            pageViews = new RecyclerView[2];
        }
        // Example: with 3 tabs and a 2-slot cache, position 2 copies the array to length 3 and
        // keeps both existing lists.
        if (position >= pageViews.length && position < tabs.size()) {
            pageViews = Arrays.copyOf(pageViews, tabs.size());
        }
        // Still outside the cache means no tab exists at this position, so no view is added.
        if (position >= pageViews.length) {
            return null;
        }
        // The listener and data are bound only when the list is first built, so a later
        // setItemListener call does not reach pages already cached.
        if (pageViews[position] == null && tabs.get(position) != null) {
            RecyclerView recyclerView = new RecyclerView(ContextUtils.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(ContextUtils.getContext()));
            BlossomTxtAdapter adapter = new BlossomTxtAdapter(this.tabs.get(position).id, type);
            if (itemListener != null)
                adapter.setOnItemClickListener(itemListener);
            // Only page 1's adapter is told the length of text, and only when type is 2 and text
            // is non-empty.
            if (type == 2) {
                if (position == 1 && !TextUtils.isEmpty(text))
                    adapter.adjustTextSize(text.length());
            }
            adapter.setDatas(tabs.get(position).list);
            recyclerView.setAdapter(adapter);
            pageViews[position] = recyclerView;
        }
        // The slot stays null when the tab at this position is null, so nothing is added to the
        // container.
        if (pageViews[position] != null)
            container.addView(pageViews[position]);
        return pageViews[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is only detached; pageViews still holds it for reuse.
        if (object instanceof View)
            container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page's key object is the RecyclerView itself.
        return view == o;
    }
}
