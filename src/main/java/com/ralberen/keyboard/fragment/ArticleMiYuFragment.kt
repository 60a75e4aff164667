/*
 * Hosts a two-page ViewPager (the love-category page and a course page) with a scaling tab strip
 * bound to it, and a collect button that opens a favourites screen. onViewCreated runs initData,
 * which builds the child-fragment adapter and pages and then calls initIndicator to wire the tab
 * navigator to the pager. The fragment registers itself with EventBroadcaster in onViewCreated and
 * unregisters in onDestroy. The host drives it through setCurrentPage, which refreshes the
 * love-category page when current_page moves off 6, and through setCurrIndex, which switches tabs.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCollectMiYuAct
import com.ralberen.keyboard.adapter.CommonFragmentAdapter
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_article.*
import java.util.Observable
import java.util.Observer

class ArticleMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {
    var currentIndex: Int = 0
    /**
     * Starts at 6 so that the first setCurrentPage call with any other value triggers a refresh.
     */
    var current_page: Int = 6
    var commonFragmentAdapter: CommonFragmentAdapter? = null
    /**
     * Kept so that setCurrentPage can call refreshExamplesData on the same instance the pager
     * shows.
     */
    var articleLoveCategoryFragment: ArticleLoveCategoryMiYuFragment? = null

    companion object {
        private const val CURRENT_PAGE = "current_page"

        /**
         * Stores the argument under "current_page", but initData reads it into currentIndex, so it
         * picks the starting tab, not current_page.
         */
        fun newInstance(current_page: Int) = ArticleMiYuFragment().apply {
            arguments = Bundle().apply {
                putInt(CURRENT_PAGE, current_page)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {

    }

    private fun initData() {
        // Reads the same literal as CURRENT_PAGE; without arguments the first tab, index 0, is
        // selected.
        currentIndex = arguments?.getInt("current_page") ?: 0
        view_top?.let { ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it) }
        ff_top?.let { it.setBackgroundResource(R.color.white) }
        tv_collect?.setOnClickListener(this)

        // The pages are held by this fragment's own child fragment manager.
        commonFragmentAdapter = childFragmentManager.let {
            CommonFragmentAdapter(it)
        }

        // Reuses a love-category fragment the child manager already holds, such as one restored
        // with saved state, before creating a new one, so the stored reference matches the page on
        // screen.
        articleLoveCategoryFragment = childFragmentManager.fragments.filterIsInstance<ArticleLoveCategoryMiYuFragment>().firstOrNull()
                ?: ArticleLoveCategoryMiYuFragment.newInstance()      // 恋爱心经

        val fragmentList = listOf<Fragment?>(
                // 恋爱心经
                articleLoveCategoryFragment,
                // 恋爱课程
                ArticleCourseMiYuFragment()
        )
        commonFragmentAdapter?.setFragments(fragmentList)
        // A limit equal to the page count (2) keeps both pages alive while the user swipes between
        // them.
        view_pager.offscreenPageLimit = fragmentList.size
        view_pager.adapter = commonFragmentAdapter

        initIndicator(fragmentList)
    }

    private fun initIndicator(fragments: List<Fragment?>) {
        val commonNavigator = CommonNavigator(getActivity())
        commonNavigator.setScrollPivotX(0.5f)
        commonNavigator.setLeftPadding(DensityUtils.dip2px(6))
        commonNavigator.setRightPadding(DensityUtils.dip2px(6))

        val titleList = listOf<String>(
                "恋爱心经", "恋爱课程"
        )
        /**
         * 设置每一个Item
         */
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                //设置Item布局样式
                val titleView = ScaleTransitionPagerTitleView(context)
                titleView.setPadding(DensityUtils.dip2px(2), 0, DensityUtils.dip2px(2), 0)
                // Titles are filled only for indexes that have a page; getOrNull yields an empty
                // title if titleList is shorter than the page list.
                if (fragments.size > index) {
                    titleView.text = titleList.getOrNull(index) ?: ""
                }
                titleView.textSize = 24f
                titleView.minScale = 0.75f
                titleView.normalColor = resources.getColor(R.color.color_666666)
                titleView.selectedColor = resources.getColor(R.color.color_333333)
                // Tapping a tab selects the page with the same index.
                titleView.setOnClickListener { view_pager?.setCurrentItem(index) }
                return titleView
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getIndicator(context: Context): PagerIndicator {
                //设置指示器动画效果
                val indicator = LinePagerIndicator(context)
                indicator.setMode(2)
                indicator.lineWidth = DensityUtils.dip2px(30)
                indicator.lineHeight = DensityUtils.dip2px(5)
                indicator.yOffset = DensityUtils.dip2px(1)
                indicator.roundRadius = ScreenUtils.dip2px(3f)
                indicator.setColors(AppUtil.getContext().getResources().getColor(R.color.indicator_selected_color))
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2f)
                return indicator
            }
        }


        // initMagicIndicator
        magic_indicator?.setNavigator(commonNavigator)
        // The starting tab from the arguments is selected only after the navigator is set and
        // bound to the pager.
        ViewPagerHelper.bind(magic_indicator, view_pager)
        view_pager?.setCurrentItem(currentIndex)
    }

    /**
     * Example: with current_page 6, setCurrentPage(2) refreshes and stores 2; a later
     * setCurrentPage(3) does not refresh, since current_page is no longer 6; after
     * setCurrentPage(6), a move to any other value refreshes again.
     */
    fun setCurrentPage(page: Int) {
        if (this.current_page == 6 && page != 6) {
            articleLoveCategoryFragment?.refreshExamplesData()
        }
        this.current_page = page
    }

    fun setCurrIndex(index: Int) {
            // With two pages only 0 and 1 pass; 2 or -1 are ignored. If the adapter is null the
            // count is taken as 0, the upper bound becomes -1, and every index is rejected.
            if (index >= 0 && (commonFragmentAdapter?.count ?: 0) - 1 >= index) {
                view_pager?.setCurrentItem(index)
            }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_collect -> {
                // When the user is not logged in, the click does nothing: no tracking event and no
                // navigation.
                if (LoginHelper.isLogin(AppUtil.getContext())) {
                    EventTracker.getInstance()
                            .track("80000273", "page", "", "", "", "click")
                    activity?.let {
                        // Page 1 (the courses) passes 3, the course favourites; every other page
                        // passes 4.
                        ArticleCollectMiYuAct.start(it, if(view_pager?.currentItem == 1) 3 else 4)
                    }
                }
            }
        }
    }

    override fun update(o: Observable?, any: Any?) {
        // Returns early for any value that is not an EventMessage, and when the fragment is
        // detached; exceptions are printed instead of being thrown back to the broadcaster.
        try {
            if (any is EventMessage) {
                if (isDetached) return@update
            } else {
                return@update
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregisters here to pair with the registration in onViewCreated, so the broadcaster stops
     * calling update on a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        //反注册
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
