/*
 * Theme rank list limited to one category, with pull to refresh turned off. newInstance stores the
 * category id in the arguments, and createPresenter reads it back into a ThemeRankPresenter.
 */
package com.ralberen.keyboard.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralberen.keyboard.core.ThemeRankPresenter;

public class ThemeCategoryDetailMiYuFrag extends ThemeRankMiYuFragment {

    private static final String CATEGORY_ID = "category_id";

    public static ThemeCategoryDetailMiYuFrag newInstance(String categoryId) {
        ThemeCategoryDetailMiYuFrag frag = new ThemeCategoryDetailMiYuFrag();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        listView.setPullRefreshEnabled(false);
    }

    @Override
    protected ThemeRankPresenter createPresenter() {
        // An empty id is used when the arguments are missing or lack the key, as for an instance
        // built without newInstance.
        String categoryId = "";
        if (getArguments() != null) {
            categoryId = getArguments().getString(CATEGORY_ID, "");
        }
        return new ThemeRankPresenter(this, false, categoryId);
    }
}
