/*
 * Pages through a caller-supplied list of ready-made fragments and remembers which one the pager
 * shows. getItem returns the list entries as they are. setPrimaryItem records the shown fragment
 * for getCurrentFragment.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ralberen.keyboard.fragment.BaseMiYuFragment;

import java.util.List;

public class FragmentStateAdapter extends FragmentStatePagerAdapter {
    private List<BaseMiYuFragment> fragments;
    private Fragment currentFragment;

    public void setFragments(List<BaseMiYuFragment> fragments) {
        this.fragments = fragments;
        // With the default getItemPosition, pages already created keep their fragments after this
        // call. Only the count and newly created positions follow the new list.
        notifyDataSetChanged();
    }

    public FragmentStateAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this whenever the shown page settles. getCurrentFragment returns null
        // until the first call.
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
