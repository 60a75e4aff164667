package com.ralberen.keyboard.fragment;

import android.content.Context;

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
}
