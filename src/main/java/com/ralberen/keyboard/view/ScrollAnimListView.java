/*
 * Fades the rows of a ListView by how far each visible row's centre is from the vertical centre of
 * the list. The list registers itself as its own scroll listener, and on every scroll event it
 * recomputes each visible child's alpha. A row at the centre is opaque, and a row half the list
 * height away or farther is fully transparent.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollAnimListView extends ListView implements AbsListView.OnScrollListener
{

    private float viewportCenter = 0;

    public ScrollAnimListView(Context context)
    {
        super(context);
        // The list listens to itself, so a later setOnScrollListener call replaces this one and
        // the fading stops.
        setOnScrollListener(this);
    }

    public ScrollAnimListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public ScrollAnimListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // getHeight is halved in integer division before it becomes a float, so a height of 801
        // gives 400.
        viewportCenter = getHeight() / 2;
        if (viewportCenter <= 0)
        {
            // Before layout the height is 0. Returning here avoids dividing by zero below.
            return;
        }

        float distance2Center = 0;

        // Child indices are relative to the first visible row, so index 0 is the top visible
        // child.
        for (int index = 0; index < visibleItemCount; ++index)
        {
            View child = getChildAt(index);
            // Child edges are in the list's own coordinates, so this value is comparable with
            // viewportCenter. A child spanning 100 to 300 has its centre at 200.
            float childCenter = child.getBottom() - child.getHeight() / 2;

            if (childCenter > viewportCenter)
            {
                distance2Center = childCenter - viewportCenter;
            }
            else
            {
                distance2Center = viewportCenter - childCenter;
            }

            // With a centre of 400, a distance of 300 gives alpha 1 - 0.75 = 0.25. A distance of
            // 460 makes 1 - 1.15 negative, so alpha is 0.
            float c = 1.0f - distance2Center / viewportCenter;
            if (c < 0)
            {
                c = 0;
            }
            else
            {
                // This recomputes the same value already held in c, so non-negative results pass
                // through unchanged.
                c = 1.0f - distance2Center / viewportCenter;
            }

            child.setAlpha(c);
        }
    }

    /**
     * Left empty, because the fade depends only on positions delivered through onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1)
    {
    }

}
