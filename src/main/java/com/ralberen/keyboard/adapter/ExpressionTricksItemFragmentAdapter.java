/*
 * Splits a flat list of emoji themes into pages of at most six, each page getting its own
 * fragment. getCount and getItem share the span of 6. setThemes replaces the list and, through
 * POSITION_NONE, rebuilds every page.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.fragment.ExpressionTricksItemFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpressionTricksItemFragmentAdapter extends FragmentStatePagerAdapter {
    private List<EmojiCategoryBean.ThemeBean> themes;

    public ExpressionTricksItemFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setThemes(List<EmojiCategoryBean.ThemeBean> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Example: with 14 themes, page 2 gets fromIndex 12 and toIndex 18, clamped to 14, so the
        // page holds 2 themes.
        int maxSpan = 6;
        int fromIndex = maxSpan * position;
        int toIndex = maxSpan * position + maxSpan;
        if (toIndex > themes.size()) {
            toIndex = themes.size();
        }
        // subList is only a view of themes, so it is copied into a list that belongs to the
        // fragment.
        ArrayList<EmojiCategoryBean.ThemeBean> cellThemes = new ArrayList<>(themes.subList(fromIndex, toIndex));
        return ExpressionTricksItemFragment.Companion.newInstance(position, cellThemes);
    }

    @Override
    public int getCount() {
        // This is ceiling division: 14 themes give 13 / 6 + 1 = 3 pages. An empty list gives -1 /
        // 6 + 1 = 1 page, and getItem then clamps toIndex to 0 and passes an empty list.
        return themes == null ? 0 : (themes.size() - 1) / 6 + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
