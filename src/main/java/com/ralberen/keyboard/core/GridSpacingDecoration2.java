/*
 * An item decoration for grid lists that adds a bottom offset to every item outside the final row.
 * getItemOffsets asks isLastRow, which works out row numbers from the adapter's item count and the
 * GridLayoutManager span count.
 */
package com.ralberen.keyboard.core;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyralin.llibrary.utils.DensityUtils;

/**
 * RecyclerView的间距，除最后一行外在每一行下方留出间距
 */
public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * Converted to pixels once, when the decoration is constructed.
     */
    private int spacing = DensityUtils.toPx(8);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLastRow(parent.getChildLayoutPosition(view), parent)) {
            outRect.bottom = spacing;
        }
    }

    private boolean isLastRow(int pos, RecyclerView parent) {
        int spanCount = getSpanCount2(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Rows are counted as if each item fills one span. Example: 7 items with span 3 give
            // ceil(7/3)=3 rows. Position 6 is row ceil(7/3)=3, the last, so it gets no spacing;
            // position 5 is row ceil(6/3)=2.
            int allRow = (int) Math.ceil(parent.getAdapter().getItemCount() / (double) spanCount);
            int posRow = (int) Math.ceil((pos + 1) / (double) spanCount);
            return posRow >= allRow;
        }
        // Any other layout manager counts as the last row, so no spacing is added.
        return true;
    }

    /**
     * Returns the number of span
     *
     * @param parent The RecyclerView
     * @return The number of span
     */
    private int getSpanCount2(RecyclerView parent) {
        // Stays -1 for non-grid layouts; isLastRow only divides by it inside its own
        // GridLayoutManager branch.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

}
