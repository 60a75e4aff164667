/*
 * Builds one rank item fragment per emoji category for a view pager, handing it the position and
 * category. setCategories replaces the list and refreshes the pager. Every page is then recreated,
 * because getItemPosition marks all of them as changed.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.fragment.ExpressionRankItemFragment;

import java.util.List;

public class ExpressionRankItemFragmentAdapter extends FragmentStatePagerAdapter {
    private List<EmojiCategoryBean> categories;

    public ExpressionRankItemFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(List<EmojiCategoryBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Relies on getCount being 0 while categories is null, so this is reached only after
        // setCategories.
        return ExpressionRankItemFragment.Companion.newInstance(position, categories.get(position));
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
