/*
 * Holds a copy of the views handed to setData and adds the one for a position to the pager when
 * asked; the view itself serves as the page's key.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a list of prebuilt views (VIP goods cards, guide images, meme pack cards).
 */
public class PhraseVipAdapter extends PagerAdapter {
    private final List<View> views = new ArrayList<>();

    public void setData(List<? extends View> data) {
        views.clear();
        if (data != null) {
            views.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view still attached to another parent is detached first, because adding a child that
        // already has a parent throws.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone, so a notify re-creates all pages from the new list.
        return POSITION_NONE;
    }
}
