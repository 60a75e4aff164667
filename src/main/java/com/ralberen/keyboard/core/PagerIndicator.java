package com.ralberen.keyboard.core;

import com.ralberen.keyboard.view.magicindicator.PositionData;

import java.util.List;

/** The mark under the selected tab of a navigator, moved along as the pager scrolls. */
public interface PagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Hands over where each tab title lies, after the navigator's layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
