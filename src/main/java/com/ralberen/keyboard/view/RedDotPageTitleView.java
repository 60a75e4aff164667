/*
 * Wraps a pager title inside an inflated layout that also holds a red dot, and passes every
 * selection and scroll callback from the indicator on to the wrapped title.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.view.magicindicator.SimplePagerTitleView;
import com.ralberen.keyboard.core.PagerTitleView;

public class RedDotPageTitleView extends RelativeLayout implements PagerTitleView {

    private SimplePagerTitleView titleView;
    private final View redDot;
    private final RelativeLayout container;

    public RedDotPageTitleView(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_red_dot_page_title, this);
        container = layout.findViewById(R.id.layout);
        redDot = layout.findViewById(R.id.red_dot);
    }

    /**
     * Must be called before the indicator sends any callback, because each callback goes through
     * titleView, which is null until this runs.
     */
    public void addTitleView(SimplePagerTitleView titleView, LayoutParams params) {
        container.addView(titleView, params);
        this.titleView = titleView;
    }

    public void hideRedDot() {
        if (redDot != null) {
            redDot.setVisibility(GONE);
        }
    }

    /**
     * The callbacks only pass events to the wrapped title; they never change the red dot, which
     * only hideRedDot hides.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        titleView.onSelected(index, totalCount);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleView.onDeselected(index, totalCount);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        titleView.onEnter(index, totalCount, enterPercent, leftToRight);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        titleView.onLeave(index, totalCount, leavePercent, leftToRight);
    }
}
