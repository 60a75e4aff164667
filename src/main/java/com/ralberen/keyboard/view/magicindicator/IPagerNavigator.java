package com.ralberen.keyboard.view.magicindicator;

/** What a {@link MagicIndicator} shows: it is handed the pager's scroll events. */
public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
