/*
 * Joins the indicator to the pager by registering a page-change listener that forwards every pager
 * callback to the indicator unchanged, in the order the pager sends them.
 */
package com.ralberen.keyboard.view.magicindicator;

import android.support.v4.view.ViewPager;

/** Joins a {@link MagicIndicator} to a {@link ViewPager}, so the tabs follow the pages. */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // The listener is only added and never removed here, so a second call on the same pager
        // makes the indicator hear each event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
