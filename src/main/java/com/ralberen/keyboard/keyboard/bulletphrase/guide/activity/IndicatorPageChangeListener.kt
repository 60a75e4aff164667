/*
 * Tracks an event each time the guide pager selects a page.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity

import android.support.v4.view.ViewPager
import com.ralberen.keyboard.core.EventTracker

class IndicatorPageChangeListener : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        // Positions are zero-based, so the first page is reported as "1".
        val screen = (position + 1)

        EventTracker.getInstance().track(
            "80000297",
            "entry",
            "",
            "",
            screen.toString(),
            "click"
        )
    }
}
