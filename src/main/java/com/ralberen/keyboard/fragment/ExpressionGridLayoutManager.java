/*
 * A GridLayoutManager that passes every constructor straight to its parent but refuses vertical
 * scrolling. A RecyclerView using it, like the four-column expression panels, then never scrolls
 * vertically by itself.
 */
package com.ralberen.keyboard.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class ExpressionGridLayoutManager extends GridLayoutManager {

    public ExpressionGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExpressionGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ExpressionGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
