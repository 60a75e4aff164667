package com.ralberen.keyboard.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.core.EventTracker;

/**
 * <Pre>
 * 竖排候选滑动统计: how far the vertical candidate column was scrolled when a row was picked.
 * </Pre>
 * The service calls it before it scrolls the column back to the top; the first row shown, the
 * picked row and the input language go to {@link EventTracker}.
 */
public class CandidateCommitUtils {
    /** Event id of the column's scroll position at a pick (the fields: first shown, picked, language). */
    public static final String ID_COLUMN_SCROLL = "vert_column_scroll";

    public static void saveScrollPosition(RecyclerView.LayoutManager layoutManager, int index, String locale) {
        int first = layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0;
        EventTracker.getInstance().track(ID_COLUMN_SCROLL, first, index, locale);
    }
}
