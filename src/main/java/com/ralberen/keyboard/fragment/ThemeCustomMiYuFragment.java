/*
 * Lists the user's custom themes for the theme picker, with an add entry in front that opens the
 * theme editor. fetchThemes builds the list from the downloaded themes and keeps only those
 * flagged as custom packages. onThemeSelected asks the adapter whether the tapped item is the add
 * entry and passes any other item to the parent's handling.
 */
package com.ralberen.keyboard.fragment;

import android.content.Intent;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct;
import com.ralberen.keyboard.adapter.ThemeGridAdapter;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab of the themes made in the theme editor, led by the "create a custom theme" entry that opens
 * the editor. Several themes can be selected for deletion.
 */
public class ThemeCustomMiYuFragment extends ThemeSelectionMiYuFragment {

    public static ThemeCustomMiYuFragment newInstance() {
        return new ThemeCustomMiYuFragment();
    }

    @Override
    public String getTypeName() {
        return AppContext.context.getString(R.string.theme_selection_tab_custom);
    }

    @Override
    protected void onThemeSelected(CustomThemeEntity theme) {
        // The add entry is a placeholder, not a theme, so it opens the editor and returns before
        // the parent can apply it.
        if (adapter.isAddEntry(theme)) {
            startActivity(new Intent(getBaseActivity(), ThemeCustomizeMiYuAct.class));
            return;
        }
        super.onThemeSelected(theme);
    }

    @Override
    protected List<CustomThemeEntity> fetchThemes() {
        List<CustomThemeEntity> themes = new ArrayList<>();
        // The add entry is placed first, so it is always at position 0; with no custom themes the
        // list holds only this entry.
        themes.add(ThemeGridAdapter.ADD_CUSTOM_ENTRY);
        for (CustomThemeEntity theme : ThemeRepository.getDownloadedThemes()) {
            if (theme.isCustomPkg()) {
                themes.add(theme);
            }
        }
        return themes;
    }

    @Override
    protected boolean isMultiSelectable() {
        return true;
    }
}
