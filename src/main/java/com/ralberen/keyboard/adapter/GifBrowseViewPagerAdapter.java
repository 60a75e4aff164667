/*
 * Pages one fragment per EmojiBean; GifBrowseMiYuFragment.newInstance makes it when the pager asks
 * for a position. The list is kept by reference, not copied, so getData returns the list that was
 * passed in. setData swaps in a new list and notifies the pager.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.fragment.GifBrowseMiYuFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One GifBrowseMiYuFragment per image of the browsed list; a longer list (the next page loaded
 * behind the browser) replaces it.
 */
public class GifBrowseViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<EmojiBean> data;

    public GifBrowseViewPagerAdapter(FragmentManager fm, List<EmojiBean> data) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<EmojiBean>() : data;
    }

    public List<EmojiBean> getData() {
        return data;
    }

    public void setData(List<EmojiBean> data) {
        this.data = data == null ? new ArrayList<EmojiBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the bean at this index each time the pager requests one.
        return GifBrowseMiYuFragment.Companion.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
