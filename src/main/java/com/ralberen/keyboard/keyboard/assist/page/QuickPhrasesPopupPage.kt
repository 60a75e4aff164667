/*
 * Shows the keyboard's quick phrase popup, with one swipeable page per cloud phrase tab of type
 * "1" and a strip of tab titles bound to the pager. init inflates the layout, caches theme colors
 * for the titles and wires the one-key-send toggle, then builds the pages and the indicator in
 * that order. The oneKeySendAll flag is shared state that updatePagesState pushes into every
 * QuickPhraseView, together with whether that page is the current one. init must run first,
 * because the toggle, page refresh and tab selection methods dereference its views with !!.
 */
package com.ralberen.keyboard.keyboard.assist.page

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralberen.keyboard.core.CloudPhraseHelper
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.GameKeyboardController
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.QuickPhraseView
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.QuickPhrasesViewPageAdapterNew
import com.ralberen.keyboard.bean.QuickPhrasesViewBean
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.view.magicindicator.ColorFlipPagerTitleView
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.cyralin.llibrary.utils.text.StringUtils

class QuickPhrasesPopupPage(context: Context) : AssistBasePage<Any?>(context), View.OnClickListener {

    private var rootView: View? = null
    private var switchDesView: TextView? = null
    private var contentLayout: RelativeLayout? = null
    private var viewPager: ViewPager? = null
    private var tvTopTitle: TextView? = null
    private var imageView: ImageView? = null
    private var imeService: MiYuIMEService? = null

    /**
     * 底部的Magic_Indicator
     */
    private var bottomIndicator: MagicIndicator? = null

    /**
     * ViewPager的页面列表
     */
    private var pageViews: MutableList<QuickPhraseView>? = null

    /**
     * Set from the filtered tab list, and kept at its previous value when that list is null or
     * empty. It drives both the page count and the indicator's title count.
     */
    private var tabCount: Int = 0 // tab 项
    private var normalTextColor: Int = 0
    private var selectedTextColor: Int = 0
    private var selectBgDrawable: Drawable? = null

    override fun init() {
        setBackgroundDrawable(null)
        rootView = LayoutInflater.from(context).inflate(R.layout.quick_phrases_popup_window_new_layout, this, true)
        switchDesView = (rootView!!.findViewById(R.id.switch_des) as TextView)
        contentLayout = rootView!!.findViewById(R.id.rl_content) as RelativeLayout
        switchDesView?.setTypeface(FontUtils.getTypeface(true))

        // The colors are read once here, so the title views built later all use these cached
        // values and not live theme lookups.
        normalTextColor = DrawableUtils.getThemeColor(ThemeManager.panelTextColor)
        selectedTextColor = DrawableUtils.getThemeColor(ThemeManager.panelKeyTextColor)
        selectBgDrawable = ColorDrawable(DrawableUtils.getThemeColor(ThemeManager.panelSelectionColor))

        oneKeySendAllView = rootView!!.findViewById(R.id.iv_one_key_send_all) as ImageView
        val bgItem: Drawable = if (GameKeyboardController.gameModeEnabled) {
            resources.getDrawable(R.drawable.bg_game_emoji_top_shape)
        } else {
            val selectBgDrawable = ThemeManager.candidateViewBg
            selectBgDrawable.constantState!!.newDrawable()
        }

        oneKeySendAllView!!.setImageResource(R.drawable.ic_pop_phrase_off)
        oneKeySendAllView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The toggle returns "1" when the mode is now on and "0" when it is off, and that
                // string is sent as the event value.
                var status = toggleOneKeySendState(true)
                EventTracker.getInstance().track("30000500", "entry", "lianfa", status, "click")
            }
        })

        viewPager = rootView!!.findViewById(R.id.quick_phrases_vp) as ViewPager
        bottomIndicator = rootView!!.findViewById(R.id.quick_phrases_tl) as MagicIndicator
        imeService = MiYuIMEService.getInstance()

        initTabs()
        DrawableUtils.applyTheme(ThemeManager.emptyBackground)
    }

    /**
     * 一键模式是否开启
     */
    private var oneKeySendAll = false
    private var oneKeySendAllView: ImageView? = null

    /**
     * Only ever switches the mode off. When it is already off, the pages are not refreshed at all.
     */
    fun updateAllPage() {
        if (oneKeySendAll) {
            oneKeySendAll = false
            oneKeySendAllView?.setImageResource(R.drawable.ic_pop_phrase_off)
            updatePagesState()
        }
    }

    /**
     * 返回值->Event的eventValue
     */
    fun toggleOneKeySendState(needUpdateAllPage: Boolean): String {
        // The flag is flipped first, so the icon and the returned status both reflect the new
        // state before every page is refreshed.
        oneKeySendAll = !oneKeySendAll
        val status = if (oneKeySendAll) {
            oneKeySendAllView!!.setImageResource(R.drawable.ic_pop_phrase_on)
            "1"
        } else {
            oneKeySendAllView!!.setImageResource(R.drawable.ic_pop_phrase_off)
            "0"
        }
        updatePagesState()
        return status
    }

    /**
     * 遍历所有Page，更新即时的状态
     * @see QuickPhraseView.updateLockState
     */
    private fun updatePagesState() {
        // Each page learns whether it is the visible one. For example, with three pages,
        // currentItem 1 and the mode on, the calls are (false, true), (true, true) and (false,
        // true).
        val currentItem = viewPager!!.currentItem
        for (index in pageViews!!.indices) {
            val cell = pageViews!![index]
            cell.updateLockState(currentItem == index, oneKeySendAll)
        }
    }

    private fun initTabs() {
        initPages()
        initMagicIndicator()
    }

    private fun initPages() {
        // The list is already filtered to type "1", and its size becomes tabCount.
        val tabDatas = getPhraseTabs()
        if (tabDatas != null) {
            tabCount = tabDatas.size
        }
        // The existing list is cleared rather than replaced, so calling this again does not append
        // duplicate pages.
        if (pageViews != null) {
            pageViews!!.clear()
        } else {
            pageViews = ArrayList()
        }
        // Returning here leaves the ViewPager without an adapter and without a page change
        // listener.
        if (tabCount <= 0) {
            return
        }
        for (i in 0 until tabCount) {
            val pageView = QuickPhraseView(imeService!!, this)
            // getPhraseTabs keeps only type "1", so every tab gets a page. This keeps pageViews
            // index i aligned with title index i and with tabCount.
            val tabData = tabDatas!![i]!!
            if ("1" == tabData.type) {
                pageView.setTabData(tabData)
                pageView.setIME(imeService)
                pageViews!!.add(pageView)
            }
        }

        viewPager!!.setAdapter(QuickPhrasesViewPageAdapterNew(pageViews))
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Phrases load lazily, only when a page becomes selected by a swipe or a title click.
            override fun onPageSelected(position: Int) {
                pageViews!![position].loadPhrase()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        //默认选中第一个
        viewPager!!.setCurrentItem(0)
        // The first page is loaded directly rather than through the listener, since re-selecting
        // the initial item need not fire onPageSelected.
        pageViews!![0].loadPhrase()
    }

    /**
     * 只保留type为"1"的短语tab
     */
    private fun getPhraseTabs(): List<AppCloudBean.EmojiTab?>? {
        // Returns null for an empty list. Null entries and other types are dropped, so the types
        // ["1", "2", null, "1"] yield two tabs.
        val tabDatas = UserManager.getPhraseTabList()
        if (StringUtils.isEmpty(tabDatas)) return null
        val shouldUseTabDatas: MutableList<AppCloudBean.EmojiTab?> = mutableListOf()
        for (item in tabDatas!!) {
            if (item != null && "1" == item.type) {
                shouldUseTabDatas.add(item)
            }
        }
        return shouldUseTabDatas
    }

    /**
     * 初始化MagicIndicator，与Viewpager关联进行切换
     */
    private fun initMagicIndicator() {
        if (tabCount == 0) {
            return
        }
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return tabCount
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(context)
                // The tab list is re-read for every title. Position index here is the same
                // filtered position used for page index in initPages.
                var tabDatas = getPhraseTabs()!!
                val tabData = tabDatas[index]!!
                if ("1" == tabData.type) {
                    colorTransitionPagerTitleView.setTypeface(FontUtils.getTypeface(true))
                    colorTransitionPagerTitleView.text = tabData.name
                    colorTransitionPagerTitleView.textSize = 15F
                    colorTransitionPagerTitleView.setHeight(DrawableUtils.dp2px(40.0f))//EMOJI TAB item 的高度
                    colorTransitionPagerTitleView.setNormalColor(normalTextColor)
                    colorTransitionPagerTitleView.setSelectedColor(selectedTextColor)
                    colorTransitionPagerTitleView.setSelectBgDrawable(selectBgDrawable)

                    // A title click moves the pager and logs the tab. The pager's listener then
                    // loads that page's phrases.
                    colorTransitionPagerTitleView.setOnClickListener { selectTab(index, tabData) }
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator? {
                return null
            }
        }

        bottomIndicator!!.setNavigator(commonNavigator)
        // Binding makes swipes on the pager move the highlighted title as well as the other way
        // round.
        ViewPagerHelper.bind(bottomIndicator, viewPager)
    }

    private fun selectTab(index: Int, tabData: AppCloudBean.EmojiTab) {
        // Changing currentItem fires onPageSelected, which loads the target page's phrases.
        viewPager!!.currentItem = (index)
        CloudPhraseHelper.savePhraseLog(tabData.id, tabData.name, tabData.id, "2")
    }

    override fun release() {
        // Only the label list is dropped here. The pages and views built in init stay in place.
        labelBeans?.clear()
        labelBeans = null
    }

    override fun expand(paddingTop: Int, paddingBottom: Int) {
        // Expanding makes the page fill its parent and shows the tab strip. fold hides the strip
        // again but leaves the size as it is.
        this.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bottomIndicator?.visibility = View.VISIBLE
    }

    override fun fold() {
        bottomIndicator?.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Going back only clears the label list before tracking the event. The pager and the
            // one-key-send state are left unchanged.
            R.id.quick_phrases_iv_top_back -> {
                release()

                EventTracker.getInstance().track("30000500", "entry", "return", "", "click", "")
            }
            else -> {
            }
        }
    }

    override fun show(data: Any?) {

    }

    private var labelBeans: MutableList<QuickPhrasesViewBean.DatasBean>? = null

    override fun dismiss() {

    }

    /**
     * 选中某个常用短语的页卡
     * @param selectTabId cloud接口的常用短语tab中返回的id
     */
    fun selectTabById(selectTabId: String) {
        // The search runs over the same filtered list the pages were built from, so the counted
        // index is the matching page index. If nothing matches, or the list is empty, nothing
        // happens.
        val bizPhraseTabs = getPhraseTabs()
        if (StringUtils.isEmpty(bizPhraseTabs)) {
            return
        }
        var index = 0
        for (item in bizPhraseTabs!!) {
            if (selectTabId == item!!.id) {
                selectTab(index, item)
                break
            }
            index++

        }

    }
}
