/*
 * Shows a saved-items screen as four tabbed fragments in a ViewPager, with a scrolling title strip
 * and a line indicator bound to the same pager. The starting tab is picked from an int extra that
 * start() puts on the Intent and initView() maps to a pager position. onCreate registers the
 * activity with EventBroadcaster and onDestroy removes it, so the two must stay paired.
 * EventTracker gets show events on creation, a report on each tab switch and a close event on
 * destruction.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.CommonFragmentAdapter
import com.ralberen.keyboard.fragment.ArticleAnalysisMiYuFragment
import com.ralberen.keyboard.fragment.ArticleCourseCollectMiYuFragment
import com.ralberen.keyboard.fragment.ArticleExamplesMiYuFragment
import com.ralberen.keyboard.fragment.ArticleLoveCollectMiYuFragment
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import kotlinx.android.synthetic.main.activity_article_collect.*
import java.util.Observable
import java.util.Observer

class ArticleCollectMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Mirrors the ARTICLE_TYPE extra; the default 4 maps to the first tab (position 0).
     */
    var articleType: Int = 4

    var commonFragmentAdapter: CommonFragmentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_collect)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
        EventTracker.getInstance().track("80000273","page", "", "", "", "show")
        EventTracker.getInstance().track("80000324","page", "", "", "", "show")
    }

    //初始化view
    private fun initView() {

        // A missing extra yields 4, so a plain launch opens the first tab.
        articleType = intent.getIntExtra(ARTICLE_TYPE,4)

        initActionbar(false, "我的收藏")
        ff_top?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18F)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)

        // The status bar is translucent (see isTranslucentStatusBar), so view_top is given status
        // bar padding to keep the header content below it.
        if (view_top != null) {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), view_top)
        }
        if (view_top != null) {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), view_top)
        }
        // This comes after the transparent background set above, so ff_top ends up white.
        ff_top?.setBackgroundResource(R.color.white)
        commonFragmentAdapter = CommonFragmentAdapter(supportFragmentManager)

        // The order of this list sets the tab positions, and the titles list in initIndicator and
        // the articleType mapping below both rely on it.
        val fragments = listOf(
            ArticleLoveCollectMiYuFragment.newInstance(),
            ArticleCourseCollectMiYuFragment.newInstance(),
            ArticleExamplesMiYuFragment.newInstance(true),
            ArticleAnalysisMiYuFragment.newInstance(true)
        )
        commonFragmentAdapter?.setFragments(fragments)
        // With four fragments the limit is 3, so the ViewPager keeps every tab alive and none is
        // rebuilt while swiping.
        view_pager.offscreenPageLimit = fragments.size - 1
        view_pager.adapter = commonFragmentAdapter

        // The indicator is set up after the adapter is attached, because ViewPagerHelper.bind
        // links it to this pager.
        initIndicator(fragments)


        // articleType values differ from pager positions: 1→2, 2→3, 3→1, 4→0. Any other value
        // leaves the pager on its default item.
        when (articleType){
            1->{  //实战案例
                view_pager.currentItem = 2
            }
            2->{ //案例分析
                view_pager.currentItem = 3
            }
            3->{ //恋爱课程
                view_pager.currentItem = 1
            }
            4->{ //恋爱百科
                view_pager.currentItem = 0
            }
        }
    }

    /**
     * 设置标题属性
     *
     * @param fragments
     */
    private fun initIndicator(fragments: List<Fragment>) {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.setMargin(DensityUtils.dp2px(6))
        commonNavigator.setLeftPadding(DensityUtils.dp2px(6))
        commonNavigator.setRightPadding(DensityUtils.dp2px(6))
        val titles = listOf(
            "恋爱百科","恋爱课程","实战案例","案例分析"
        )
        // getCount follows fragments.size, so the tab count always matches the pager pages.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // tablayout 数量
                return fragments.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.setPadding(DensityUtils.dp2px(3),
                    0,
                    DensityUtils.dp2px(3),
                    0)
                // An index past the fragment list gets no text, and getOrNull falls back to an
                // empty title if titles were ever shorter than fragments.
                if (fragments.size > index) {
                    simplePagerTitleView.text = titles?.getOrNull(index) ?: ""
                }
                simplePagerTitleView.textSize = 17f
                // The unselected title is drawn at 88% of its size and scales up to full size as
                // it becomes selected.
                simplePagerTitleView.minScale = 0.88f
                simplePagerTitleView.normalColor = resources.getColor(R.color.color_666666)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.color_333333)

                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tapping a title only moves the pager, and the indicator then follows the
                        // pager through the binding below.
                        view_pager?.let {
                            it.currentItem = index
                        }
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // The line has a fixed 30dp width rather than the title's width, with
                // 3px-converted corners and a 1dp offset from the bottom.
                indicator.lineWidth = DensityUtils.dp2px(30)
                indicator.lineHeight = DensityUtils.dp2px(4)
                indicator.yOffset = DensityUtils.dp2px(1)
                indicator.roundRadius = ScreenUtils.dp2px(3f)
                indicator.setColors(AppUtil.getContext().resources.getColor(R.color.indicator_selected_color))
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }

        magic_indicator?.navigator = commonNavigator
        // The indicator follows the pager's scroll and selection through this binding, not through
        // the click handlers.
        ViewPagerHelper.bind(magic_indicator, view_pager)
        view_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The position is zero-based, so selecting the third tab (position 2) reports "3".
            override fun onPageSelected(position: Int) {
                // 上报的位置从1开始
                EventTracker.getInstance().track("80000324",
                    "page",
                    "",
                    "",
                    "${position + 1}",
                    "click")
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            else -> {

            }
        }
    }

    /**
     * The broadcaster can pass any object, and only EventMessage is examined. Even then nothing
     * happens beyond the destroyed check.
     */
    override fun update(observable: Observable?, any: Any?) {
        when (any) {
            is EventMessage -> {
                // Events arriving after the activity is torn down are dropped; each tab's fragment
                // observes the broadcaster itself.
                if (isDestroy()) return
            }
        }
    }

    override fun onDestroy() {
        // The close event is tracked before super.onDestroy(), and the observer is removed
        // afterwards so the broadcaster stops calling update().
        EventTracker.getInstance().track("80000324","page", "", "", "", "close")
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * 是否需要黑暗模式
     */
    override fun isDarkModel(): Boolean {
        // Returns true, which BaseActivity reads as this screen wanting its dark-mode handling.
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    private fun initData() {

    }

    companion object {
        const val ARTICLE_TYPE = "ARTICLE_TYPE"


        /**
         * articleType must be one of 1–4 to pick a specific tab. Leaving it out opens the first
         * tab.
         */
        fun start(context: Activity,articleType:Int = 4) {
            val intent = Intent(context, ArticleCollectMiYuAct::class.java)
            intent.putExtra(ARTICLE_TYPE,articleType)
            context.startActivity(intent)
        }
    }
}
