/*
 * Feeds a view pager with one PhraseThemeMiYuFragment per emoji tab taken from the list given to
 * setTabs. The pager calls getCount and getItem to build pages. instantiateItem records each
 * attached fragment under its position, and destroyItem removes that entry, so fragmentRefs only
 * covers pages currently held by the pager. Because getItemPosition always answers POSITION_NONE,
 * each setTabs call makes the pager drop and rebuild every page.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.fragment.PhraseThemeMiYuFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhraseFragmentAdapter extends FragmentStatePagerAdapter {


    private List<AppCloudBean.EmojiTab> tabs;
    /**
     * Keyed by pager position; weak references keep this map from holding fragments in memory once
     * the pager releases them.
     */
    SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    public PhraseFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTabs(List<AppCloudBean.EmojiTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    public List<AppCloudBean.EmojiTab> getTabs() {
        // Before setTabs runs, callers get a new empty list instead of null; anything added to
        // that list is not kept.
        return tabs == null ? new ArrayList<>() : tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only reached for positions below getCount, so tabs is non-null here.
        return PhraseThemeMiYuFragment.Companion.newInstance(position, tabs.get(position));
    }

    @Override
    @NotNull
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        WeakReference<Fragment> mFragmentCurr = new WeakReference<>(fragment);
        fragmentRefs.put(position, mFragmentCurr);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object mFragment) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, mFragment);
    }

    @Override
    public int getItemPosition(Object object) {
        //每次notifyDataSetChanged()生效
        return POSITION_NONE;
    }
}
