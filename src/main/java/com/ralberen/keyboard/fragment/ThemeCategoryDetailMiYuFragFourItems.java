/*
 * Category theme list like ThemeCategoryDetailMiYuFrag, but limited to a single page of four
 * items. Pull to refresh and loading more are disabled, and the presenter is given page size 4 and
 * a single load.
 */
package com.ralberen.keyboard.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralberen.keyboard.core.ThemeRankPresenter;

public class ThemeCategoryDetailMiYuFragFourItems extends ThemeRankMiYuFragment {

    private static final String CATEGORY_ID = "category_id";

    public static ThemeCategoryDetailMiYuFragFourItems newInstance(String categoryId) {
        ThemeCategoryDetailMiYuFragFourItems frag = new ThemeCategoryDetailMiYuFragFourItems();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);
    }

    @Override
    protected ThemeRankPresenter createPresenter() {
        // An empty id is used when the arguments are missing or lack the key.
        String categoryId = "";
        if (getArguments() != null) {
            categoryId = getArguments().getString(CATEGORY_ID, "");
        }
        ThemeRankPresenter themeRankPresenter = new ThemeRankPresenter(this, false, categoryId);
        // Page size 4 with load-once pairs with the load-more that setupViews turns off.
        themeRankPresenter.setPageSize(4);
        themeRankPresenter.setLoadOnce(true);
        return themeRankPresenter;
    }
}
