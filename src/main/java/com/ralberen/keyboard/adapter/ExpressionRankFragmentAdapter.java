/*
 * Gives a view pager one fragment per emoji category, passing each fragment its position and
 * category. setCategories replaces the list and refreshes the pager. Because getItemPosition
 * returns POSITION_NONE, every existing fragment is discarded and rebuilt after each refresh.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.fragment.ExpressionRankMiYuFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpressionRankFragmentAdapter extends FragmentStatePagerAdapter {
    private List<EmojiCategoryBean> categories;

    public ExpressionRankFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(List<EmojiCategoryBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public List<EmojiCategoryBean> getCategories() {
        // When the list is null, an empty list is returned and not stored.
        return categories == null ? new ArrayList<>() : categories;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only for positions below getCount, so categories is non-null here.
        return ExpressionRankMiYuFragment.Companion.newInstance(position, categories.get(position));
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
