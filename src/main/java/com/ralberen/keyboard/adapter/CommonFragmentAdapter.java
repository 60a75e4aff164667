/*
 * Pages a list of fragment instances held by the adapter. setFragments replaces the list and
 * notifies the pager. getItem returns the held instance for a position and does not create a new
 * one.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a list of prebuilt fragments.
 */
public class CommonFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public CommonFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A null list clears the pager to zero pages; the list is copied, so later changes to the
     * caller's list are not seen.
     */
    public void setFragments(List<? extends Fragment> list) {
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
