/*
 * Supplies one page fragment per article category to a view pager, each built from its own
 * category plus the shared current category. setCategories swaps the list and the category
 * together, then triggers a refresh. Because getItemPosition reports every page as gone, the pager
 * discards and rebuilds all fragments, so each page reflects the new data.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralberen.keyboard.bean.ArticleLoveCategoryBean;
import com.ralberen.keyboard.fragment.ArticleLoveMiYuFragment;

import java.util.ArrayList;
import java.util.List;

public class ArticleLoveFragmentAdapter extends FragmentStatePagerAdapter {
    private List<ArticleLoveCategoryBean.ListBean> categories;
    private ArticleLoveCategoryBean.ListBean currentCategory;

    public ArticleLoveFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(List<ArticleLoveCategoryBean.ListBean> categories, ArticleLoveCategoryBean.ListBean currentCategory) {
        this.categories = categories;
        this.currentCategory = currentCategory;
        notifyDataSetChanged();
    }

    public List<ArticleLoveCategoryBean.ListBean> getCategories() {
        // A null list yields a new empty list, which is not stored, so adding to it has no effect
        // on the adapter.
        return categories == null ? new ArrayList<>() : categories;
    }

    @Override
    public Fragment getItem(int position) {
        // Assumes setCategories was called: the pager only asks for positions below getCount,
        // which is 0 while the list is null.
        return ArticleLoveMiYuFragment.Companion.newInstance(categories.get(position),currentCategory);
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
