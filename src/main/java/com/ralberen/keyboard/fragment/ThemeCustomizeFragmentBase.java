package com.ralberen.keyboard.fragment;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralberen.keyboard.activity.ThemeCustomizeListener;

/**
 * A page of the theme editor: it reports each change to the editor activity (changeListener) and
 * sizes its grid items by getItemHeight.
 */
public abstract class ThemeCustomizeFragmentBase extends BaseMiYuFragment {
    protected Context context;
    protected ThemeCustomizeListener changeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        changeListener = (ThemeCustomizeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        changeListener = null;
    }

    /** Height of one item of the page's grid, in pixels. */
    protected abstract int getItemHeight();

    /**
     * Makes a grid inside the page's scroll view tall enough for all its rows of getItemHeight
     * items, so the grid itself never scrolls.
     */
    protected void setupFontGrid(GridView grid) {
        int columns = Math.max(1, grid.getNumColumns());
        int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
        int rows = (count + columns - 1) / columns;
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        if (params != null && rows > 0) {
            params.height = rows * getItemHeight() + (rows - 1) * grid.getVerticalSpacing();
            grid.setLayoutParams(params);
        }
    }
}
