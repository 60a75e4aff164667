package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralberen.keyboard.bean.ItemViewPojo;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The tool strip of the candidate bar (R.id.scrolling1): the tools' views in a row that scrolls
 * sideways. The row shows a set number of tools in its width (one number for portrait, one for
 * landscape); the tool that is open is shown selected.
 */
public class SecondLevelMenu extends HorizontalScrollView {

    private InputMethodService service;
    private final LinearLayout container;
    private final List<ItemViewPojo> items = new ArrayList<ItemViewPojo>();
    private int portraitCount = 5;
    private int landscapeCount = 6;
    private int layoutWidth;
    private View selectedView;

    public SecondLevelMenu(Context context) {
        this(context, null);
    }

    public SecondLevelMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondLevelMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setService(InputMethodService service) {
        this.service = service;
    }

    /**
     * Puts the tools' views in the row, in the list's order.
     */
    public void setList(List<ItemViewPojo> list) {
        items.clear();
        container.removeAllViews();
        if (list != null) {
            items.addAll(list);
        }
        for (ItemViewPojo item : items) {
            View view = item.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new LinearLayout.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            view.setSelected(view == selectedView);
        }
    }

    /**
     * Shows each tool's icon for its current state.
     */
    public void refresh() {
        for (ItemViewPojo item : items) {
            item.update();
        }
    }

    public void clearItems() {
        items.clear();
        container.removeAllViews();
        selectedView = null;
    }

    /**
     * How many tools fill the row's width, in portrait and in landscape.
     */
    public void setItemCount(int portraitCount, int landscapeCount) {
        this.portraitCount = portraitCount;
        this.landscapeCount = landscapeCount;
        updateLayout();
    }

    public void setLayoutWidth(int width) {
        this.layoutWidth = width;
    }

    /**
     * Gives every tool its share of the row's width.
     */
    public void updateLayout() {
        int itemWidth = getItemWidth();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            lp.width = itemWidth;
            child.setLayoutParams(lp);
        }
    }

    private int getItemWidth() {
        int width = layoutWidth > 0 ? layoutWidth : getResources().getDisplayMetrics().widthPixels;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int count = landscape ? landscapeCount : portraitCount;
        return count > 0 ? width / count : width;
    }

    /**
     * Shows v selected and every other tool not; null clears the selection.
     */
    public void setSelectIndex(View v) {
        selectedView = v;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setSelected(child == v);
        }
    }

    public void setSelectedPosition(int index) {
        setSelectIndex(index >= 0 && index < items.size() ? items.get(index).getView() : null);
    }

    /**
     * Back to no tool open, each icon showing its current state.
     */
    public void resetItems() {
        setSelectIndex(null);
        refresh();
    }

    public void resetScroll() {
        scrollTo(0, 0);
    }

    /**
     * The animated icon of the row (the GIF tool), if one is shown.
     */
    public GifDrawable getGifDrawable() {
        for (ItemViewPojo item : items) {
            Drawable drawable = item.getView().getDrawable();
            if (drawable instanceof GifDrawable) {
                return (GifDrawable) drawable;
            }
        }
        return null;
    }
}
