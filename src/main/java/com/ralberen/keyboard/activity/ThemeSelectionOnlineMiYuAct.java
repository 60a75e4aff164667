/*
 * Shows one online theme category in a ThemeCategoryDetailMiYuFrag, with the title taken from the
 * category extra and the category id extra passed to the fragment. currentTheme starts from the
 * stored keyboard theme signature. Back presses go to the fragment while it can go back, and
 * resume and refresh events are forwarded to the fragment found by its tag.
 */
package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.fragment.BaseMiYuFragment;
import com.ralberen.keyboard.fragment.ThemeCategoryDetailMiYuFrag;
import com.ralberen.keyboard.util.SettingsStore;

public class ThemeSelectionOnlineMiYuAct extends ThemeBaseMiYuAct {
    private static final String FRAGMENT_MAIN_TAG = "fragment-main";

    public final static String EXTRA_CATEGORY = "extra.theme.category";

    public final static String EXTRA_CATEGORY_ID = "extra.theme.categoryid";

    private ThemeCategoryDetailMiYuFrag categoryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_selection_online_activity);

        String category = this.getIntent().getStringExtra(EXTRA_CATEGORY);
        String categoryId = this.getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        this.currentTheme = SettingsStore.getKeyboardThemeSignature();

        // A missing or empty category name falls back to the default category title.
        if (TextUtils.isEmpty(category)) {
            this.setTitle(R.string.theme_default_category);
        } else {
            this.setTitle(category);
        }

        this.initActionbar(false);

        // Provides the view the base class shows behind its popup.
        this.popupBackView = this.findViewById(R.id.popup_back_view);

        // After recreation the fragment manager restores the fragment under its tag, so that
        // fragment is reused instead of a second one being added.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN_TAG);
        if (existing instanceof ThemeCategoryDetailMiYuFrag) {
            this.categoryFragment = (ThemeCategoryDetailMiYuFrag) existing;
        } else {
            this.categoryFragment = ThemeCategoryDetailMiYuFrag.newInstance(categoryId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.theme_selection_fragment_container, this.categoryFragment, FRAGMENT_MAIN_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (categoryFragment != null && categoryFragment.canGoBack()) {
            categoryFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On every resume of the fragments, the tagged fragment is told it is visible, but only if it
     * is a BaseMiYuFragment.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN_TAG);
        if (fragment instanceof BaseMiYuFragment) {
            ((BaseMiYuFragment) fragment).onUserVisible();
        }
    }

    /**
     * Overrides the empty base hook by calling the tagged fragment's onViewReady.
     */
    @Override
    public void refreshContent() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN_TAG);
        if (fragment instanceof BaseMiYuFragment) {
            ((BaseMiYuFragment) fragment).onViewReady();
        }
    }
}
