package com.ralberen.keyboard.core;

/**
 * A tab title of a {@link com.ralberen.keyboard.view.magicindicator.CommonNavigator}: told when it
 * is selected or deselected and, while the pager scrolls, how far it is entered or left.
 */
public interface PagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** @param leavePercent 0 to 1 while the title is scrolled away from */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** @param enterPercent 0 to 1 while the title is scrolled towards */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
