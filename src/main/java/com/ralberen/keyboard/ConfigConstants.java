package com.ralberen.keyboard;

import android.content.res.Resources;

/**
 * The keyboard's build kind and the fixed widths of the candidate bar's extra parts (in pixels of
 * the display the app runs on). The keyboard service implements it.
 */
public interface ConfigConstants {

    /** The kinds of build; the engineering host setting is read only in ALPHA and DBG builds. */
    enum ERelease {
        ALPHA, DBG, BETA, RELEASE
    }

    /** This build's kind, from BuildConfig's flags. */
    ERelease releaseType = BuildConfig.isAlpha ? ERelease.ALPHA
            : BuildConfig.isDebug ? ERelease.DBG
            : BuildConfig.isBeta ? ERelease.BETA : ERelease.RELEASE;

    /** The column a hint (the symbol pages' second menu) takes from the candidate row's width. */
    int HINT_COLUMN_WIDTH = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
    /** The hint column (as wide as the second menu) that moves the candidate side bar to the left. */
    int HINT_ICON_WIDTH = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
    /** The extra button at the right end of the expanded candidates. */
    int EXTRA_BUTTON_WIDTH = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
    /** The symbol panel's second menu column (candidate_layout_region_default_width). */
    int SECOND_MENU_WIDTH = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
    /** One item of the second menu column (candidate_layout_region_default_height). */
    int SECOND_MENU_HEIGHT = (int) (44 * Resources.getSystem().getDisplayMetrics().density);
}
