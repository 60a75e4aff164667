/*
 * Serves a view pager one tricks fragment per emoji category, passing its position and category.
 * setCategories replaces the list and refreshes the pager. With getItemPosition always returning
 * POSITION_NONE, each refresh discards the existing fragments and creates new ones from the
 * current list.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.fragment.ExpressionTricksMiYuFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpressionTricksFragmentAdapter extends FragmentStatePagerAdapter {
    private List<EmojiCategoryBean> categories;

    public ExpressionTricksFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(List<EmojiCategoryBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public List<EmojiCategoryBean> getCategories() {
        // For a null list this returns an empty list that is not kept.
        return categories == null ? new ArrayList<>() : categories;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount keeps position within the list, and is 0 until categories is set.
        return ExpressionTricksMiYuFragment.Companion.newInstance(position, categories.get(position));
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
