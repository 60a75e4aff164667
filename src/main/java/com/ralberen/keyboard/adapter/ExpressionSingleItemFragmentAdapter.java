/*
 * Creates one fragment per emoji theme for a view pager and keeps weak references to the live
 * fragments, keyed by position. instantiateItem records each fragment it returns, and destroyItem
 * removes that entry before the fragment is torn down. The weak references do not keep fragments
 * in memory. POSITION_NONE makes setThemes rebuild every page.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.fragment.ExpressionSingleItemMiYuFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExpressionSingleItemFragmentAdapter extends FragmentStatePagerAdapter {
    private List<EmojiCategoryBean.ThemeBean> themes;
    //fragment弱引用
    SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    public ExpressionSingleItemFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setThemes(List<EmojiCategoryBean.ThemeBean> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public List<EmojiCategoryBean.ThemeBean> getThemes() {
        // A null list yields a fresh empty list, which is not stored.
        return themes == null ? new ArrayList<>() : themes;
    }

    @Override
    public Fragment getItem(int position) {
        return ExpressionSingleItemMiYuFragment.Companion.newInstance(position, themes.get(position));
    }

    @NotNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either the existing fragment for this position or a new one from getItem;
        // both are recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        WeakReference<Fragment> fragmentRef = new WeakReference<>(fragment);
        // put overwrites any earlier entry for the same position.
        fragmentRefs.put(position, fragmentRef);
        return fragment;
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed first, so the map only holds positions the pager still has
        // instantiated.
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // After setThemes, each old fragment goes through destroyItem, which clears its entry, and
        // the rebuilt pages are recorded again.
        return POSITION_NONE;
    }
}
