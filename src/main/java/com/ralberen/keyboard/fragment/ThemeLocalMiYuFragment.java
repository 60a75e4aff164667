/*
 * Lists the themes stored on the device as a tab of the theme selection screen. It loads them from
 * ThemeRepository, lets several be selected at once, and records a page-show event with
 * EventTracker each time the tab becomes visible to the user.
 */
package com.ralberen.keyboard.fragment;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;

import java.util.List;

public class ThemeLocalMiYuFragment extends ThemeSelectionMiYuFragment {
    public static ThemeLocalMiYuFragment newInstance() {
        ThemeLocalMiYuFragment fragment = new ThemeLocalMiYuFragment();
        return fragment;
    }

    @Override
    public String getTypeName() {
        return AppContext.context.getString(R.string.theme_selection_tab_local);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Logged after the base visibility handling has run.
        trackPageView(EVENT_ACTION_PAGE_SHOW);
    }

    private static final String EVENT_ACTION_PAGE_SHOW = "show";

    /**
     * Sends a fixed event id and page labels together with the given action. Only the show action
     * is passed in.
     */
    private void trackPageView(String action) {
        EventTracker.getInstance().track("20001000", "page", "skinlocal", "skinlocal", "", action);
    }

    @Override
    protected List<CustomThemeEntity> fetchThemes() {
        return ThemeRepository.getLocalThemes();
    }

    @Override
    protected boolean isMultiSelectable() {
        return true;
    }
}
