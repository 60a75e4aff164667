/*
 * Shows pages from MainSplitBannerAdapter in a ViewPager, with three dot views as the page
 * indicator. It advances one page every 2000 ms through a Runnable that re-posts itself on the
 * shared handler from HandlerUtils. onResume starts the loop, and pauseAnim and destroy remove the
 * pending post. mSelectIndex keeps its value across pauses, so a resumed loop continues from the
 * next page.
 */
package com.ralberen.keyboard.marquee.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.ralberen.keyboard.R
import com.ralberen.keyboard.marquee.adapter.MainSplitBannerAdapter
import com.cyralin.llibrary.utils.HandlerUtils

class MainTabSplitMiYuBarrageView : FrameLayout {
    private var mSelectIndex = 0
    /**
     * List order matches page positions, so dot i lights for page i. Positions past 2 light no dot
     * and grey all three.
     */
    private var mDotsViewList = ArrayList<View>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initContent()
    }

    private fun initContent() {
        FrameLayout.inflate(context, R.layout.view_split_barrage, this)
        mDotsViewList.add(findViewById<View>(R.id.v_dots_1))
        mDotsViewList.add(findViewById<View>(R.id.v_dots_2))
        mDotsViewList.add(findViewById<View>(R.id.v_dots_3))
        findViewById<ViewPager>(R.id.vp_split_barrage_pre).adapter = MainSplitBannerAdapter()
        findViewById<ViewPager>(R.id.vp_split_barrage_pre).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Position is the leftmost visible page. While swiping from page 0 to 1, dot 0
                // stays blue until the scroll settles on page 1.
                mDotsViewList.forEachIndexed { index, view ->
                    if (index == position) {
                        setSelect(view)
                    } else {
                        setNormal(view)
                    }
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    private fun setSelect(view: View) {
        view.setBackgroundResource(R.drawable.ic_blue_dots)
    }

    private fun setNormal(view: View) {
        view.setBackgroundResource(R.drawable.ic_grave_dots)
    }

    private val mRunnable = Runnable {
        // The reset happens when the index reaches the count. With 3 pages the index returns to 0
        // right after page 2, so every page holds for one tick.
        // With no adapter the count is 0.
        if (mSelectIndex >= findViewById<ViewPager>(R.id.vp_split_barrage_pre).adapter?.count ?: 0) {
            mSelectIndex = 0
        }
        findViewById<ViewPager>(R.id.vp_split_barrage_pre)?.setCurrentItem(mSelectIndex)
        // The index is advanced before re-posting, so the next tick shows the next page. The chain
        // continues until stopLoop removes it.
        mSelectIndex += 1
        starLoop()
    }

    private fun starLoop() {
        // The first page change comes 2000 ms after the call, not immediately.
        HandlerUtils.getHandler().postDelayed(mRunnable, 2000)
    }

    private fun stopLoop() {
        // This removes only pending posts of this exact Runnable instance. mRunnable is a val, so
        // every post and removal refers to the same object.
        HandlerUtils.getHandler().removeCallbacks(mRunnable)
    }

    fun onResume() {
        starLoop()
    }

    fun pauseAnim() {
        stopLoop()
    }

    fun destroy() {
        stopLoop()
    }

}
