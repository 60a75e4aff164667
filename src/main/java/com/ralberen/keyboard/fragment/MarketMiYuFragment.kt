/*
 * Hosts a two-page market screen. A ViewPager shows the fixed expression and bullet-chat fragments
 * held in mFragments, and a MagicIndicator tab strip is bound to that pager. onCreateView inflates
 * the layout and fills mTabs. onViewCreated then builds the pager before the indicator, so the
 * indicator binds to a pager that already has an adapter, and registers with EventBroadcaster,
 * which onDestroy undoes. Page selection sets the header button's text and visibility and sends
 * tracking events, while the header button and the offline placeholder open other activities or
 * reload the child fragments.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.NetworkUtils
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.MyThemeMiYuAct
import com.ralberen.keyboard.activity.usercenter.MyFontMiYuAct
import com.ralberen.keyboard.fragment.market.MarketBulletChatMiYuFragment
import com.ralberen.keyboard.fragment.market.MarketExpressionFragment
import com.ralberen.keyboard.view.magicindicator.ColorFlipPagerTitleView
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.AppUtil
import java.util.Observable
import java.util.Observer

/**
 * @description 市场
 */

class MarketMiYuFragment : BaseMiYuFragment(), Observer {
    private var mContext: Context? = null
    /**
     * Only its size is read, as the tab count in initIndicator, so it must match mFragments in
     * length; it is set in onCreateView, before anything reads it.
     */
    private lateinit var mTabs: Array<String>
    /**
     * Built once along with the outer fragment and handed to MarketAdapter, so the pager shows
     * these exact instances in this order.
     */
    private val mFragments: Array<BaseMiYuFragment> = arrayOf(MarketExpressionFragment(), MarketBulletChatMiYuFragment())
    private lateinit var mRootView: View
    /**
     * Overwritten in initView from the CURRENT_PAGE argument, falling back to 0, before it is
     * applied to the pager.
     */
    var currentItem: Int = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = activity
        mTabs = arrayOf("表情", "弹幕")
        mRootView = inflater.inflate(R.layout.fragment_market, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        EventTracker.getInstance().track("50002006", "entry", "click")
        EventBroadcaster.getInstance().addObserver(this)
    }

    /**
     * Forwards visibility only to bullet-chat children currently attached to childFragmentManager;
     * other child types are not told.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        childFragmentManager.fragments.filterIsInstance<MarketBulletChatMiYuFragment>().forEach { it.onVisibilityChanged(visible) }
    }

    /**
     * Posts event 34 when this fragment is shown again, as long as the first page fragment is not
     * hidden; getOrNull keeps an empty array from throwing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && mFragments.getOrNull(0)?.isHidden == false) {
            EventBroadcaster.getInstance().postEvent(34)
        }
    }

    private fun initView() {
        // With no arguments, or with arguments lacking the key, this yields 0; newInstance(1)
        // yields 1.
        currentItem = arguments?.getInt(CURRENT_PAGE) ?: 0
        // The pager must have its adapter before initIndicator binds to it and sets the starting
        // page.
        initViewPager()
        initIndicator()
        ScreenUtils.adjustStatusBarView(AppUtil.getContext(), requireView().findViewById(R.id.view_top))
        requireView().findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        requireView().findViewById<TextView>(R.id.tv_setting_market_right)?.setTextColor(AppUtil.getResources().getColor(R.color.color_ff333333))
        // Reads the pager's live position at click time rather than currentItem, which only holds
        // the starting page.
        requireView().findViewById<TextView>(R.id.tv_setting_market_right).setOnClickListener {
            val currentPage = requireView().findViewById<ViewPager>(R.id.market_viewpager).currentItem
            when (currentPage) {
                2 -> {
                    toMyFont()
                }
                3 -> {
                    toMyTheme()
                }
            }
        }
        // Connectivity is checked once here, so the placeholder stays hidden if the device goes
        // offline later.
        if (!NetworkUtils.isConnected(activity)) {
            requireView().findViewById<TextView>(R.id.tv_market_empty).visibility = View.VISIBLE
            // Each tap re-checks the network. When connected it hides the placeholder and asks
            // every attached child that is a BaseMiYuFragment to load; otherwise it shows a toast
            // and keeps the placeholder.
            requireView().findViewById<TextView>(R.id.tv_market_empty).setOnClickListener {
                if (NetworkUtils.isConnected(activity)) {
                    requireView().findViewById<TextView>(R.id.tv_market_empty)?.let {
                        ViewUtils.setVisible(it, false)
                    }
                    if (mFragments.isNotEmpty()) {
                        for (fragment in childFragmentManager.fragments) {
                            (fragment as? BaseMiYuFragment)?.onLazyLoad()
                        }
                    }
                } else {
                    ToastUtils.showToast(R.string.net_connect_failed_news)
                }
            }
        }
    }

    private fun initViewPager() {
        // Retains up to four pages on each side of the current one, so with two pages neither is
        // destroyed while swiping.
        requireView().findViewById<ViewPager>(R.id.market_viewpager).offscreenPageLimit = 4
        requireView().findViewById<ViewPager>(R.id.market_viewpager).adapter = MarketAdapter(childFragmentManager, mFragments)
        requireView().findViewById<ViewPager>(R.id.market_viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // ViewPager calls this only when the selected page changes, so starting on page 0 does
            // not run the page-0 branch or its tracking.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).text = "我的表情"
                        EventTracker.getInstance().track("50002007", "entry", "click")
                        EventTracker.getInstance().track("80000045", "page", "click")
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).visibility = View.GONE
                    }
                    2 -> {
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).text = "我的字体"
                        EventTracker.getInstance().track("50002008", "entry", "click")
                    }
                    3 -> {
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_setting_market_right).text = "我的皮肤"
                        EventTracker.getInstance().track("50002006", "entry", "click")
                    }
                }
            }
        })
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth = DensityUtils.dp2px(18)
                indicator.roundRadius = ScreenUtils.dp2px(3f)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)

                // The line is drawn transparent, so tab selection shows only through the title
                // backgrounds.
                indicator.setColors(AppUtil.getAppContext().resources.getColor(R.color.transparent))
                return indicator
            }

            // Tabs carry no text. The index picks a checked and unchecked drawable pair that the
            // title view swaps on selection; any index other than 0 or 1 keeps the view's default
            // backgrounds.
            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val simplePagerTitleView = ColorFlipPagerTitleView(context)
                when (index) {
                    0 -> {
                        simplePagerTitleView.setSelectBgDrawable(ContextCompat.getDrawable(context, R.drawable.ic_label_expression_checked))
                        simplePagerTitleView.setUnSelectedBgDrawable(ContextCompat.getDrawable(context, R.drawable.ic_label_expression_normal))
                    }
                    1 -> {
                        simplePagerTitleView.setSelectBgDrawable(ContextCompat.getDrawable(context, R.drawable.ic_label_barrage_checked))
                        simplePagerTitleView.setUnSelectedBgDrawable(ContextCompat.getDrawable(context, R.drawable.ic_label_barrage_normal))
                    }
                }
                simplePagerTitleView.text = ""
                val titleParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                titleParams.bottomMargin = DensityUtils.dp2px(2)
                titleParams.topMargin = DensityUtils.dp2px(2)
                titleParams.leftMargin = DensityUtils.dp2px(20)
                simplePagerTitleView.layoutParams = titleParams
                // Tapping a tab moves the pager, and the indicator then follows through the
                // binding made below.
                simplePagerTitleView.setOnClickListener { requireView().findViewById<ViewPager>(R.id.market_viewpager).currentItem = index }
                return simplePagerTitleView
            }

            // Taken from mTabs rather than the adapter, so the two counts agree only while the
            // arrays match in length.
            override fun getCount(): Int {
                return mTabs.size
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.market_indicator).navigator = commonNavigator
        // Binding before currentItem is set lets the indicator receive the initial page change;
        // for example, newInstance(1) moves both the pager and the indicator to page 1.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.market_indicator), requireView().findViewById<ViewPager>(R.id.market_viewpager))
        requireView().findViewById<ViewPager>(R.id.market_viewpager).currentItem = currentItem
    }

    private fun toMyTheme() {
        // Does nothing when the fragment is not attached, since activity is then null.
        activity?.startActivity(Intent(activity, MyThemeMiYuAct::class.java))
    }

    private fun toMyFont() {
        // Unlike toMyTheme, this uses the fragment's own startActivity, which throws if the
        // fragment is not attached to a host.
        startActivity(Intent(activity, MyFontMiYuAct::class.java))
    }

    override fun update(observable: Observable?, o: Any?) {
        if (o is EventMessage) {
        }
    }

    private fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addObserver in onViewCreated; java.util.Observable ignores a repeated add of
        // the same observer, so a recreated view does not register twice.
        EventBroadcaster.getInstance().deleteObserver(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Indices outside 0..3 are ignored, and requireView throws if this is called before the view
     * exists or after it is destroyed.
     */
    fun setCurrentPage(index: Int) {
        if (index in 0..3) {
            requireView().findViewById<ViewPager>(R.id.market_viewpager).currentItem = index
        }
    }

    companion object {

        private const val CURRENT_PAGE = "current_page"

        /**
         * Stores the starting page in arguments so that initView can read it; the framework keeps
         * arguments when it recreates the fragment.
         */
        fun newInstance(currentItem: Int): MarketMiYuFragment {
            val fragment = MarketMiYuFragment()
            val bundle = Bundle()
            bundle.putInt(CURRENT_PAGE, currentItem)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * getItem hands back the pre-built instances from mList instead of creating new ones, and
     * getCount equals the array size, which is two here.
     */
    inner class MarketAdapter(fm: FragmentManager?, var mList: Array<BaseMiYuFragment>) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment? {
            return mList[position]
        }

        override fun getCount(): Int {
            return mList.size
        }
    }
}
