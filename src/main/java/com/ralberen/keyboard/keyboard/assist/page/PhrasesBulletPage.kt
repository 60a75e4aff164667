/*
 * Shows phrase themes as tabs over a ViewPager in the candidate area, together with a search box,
 * a search-result panel and a lock view. The first show() runs showDo, which loads the recommended
 * themes (falling back to cached JSON on failure). refreshThemes rebuilds the tabs only when the
 * collected-theme ids or the recommend JSON have changed; showDo then starts watching the
 * clipboard. Copied text, whether found at show time or reported by the clipboard listener, is
 * pushed into the search box, whose callback runs searchData; results open the detail panel, while
 * a logged-out user whose search counter is disabled gets the lock view instead. The flags isShow,
 * lockViewShowing and searchDetailShown decide which requests reach updatePageListener, and
 * dismiss stops clipboard watching.
 */
package com.ralberen.keyboard.keyboard.assist.page

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewPager
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.CandidateSettings
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.ILoadData
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.OnUpdatePageListener
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.PhraseCollectManager
import com.ralberen.keyboard.core.PhraseLoadCallback
import com.ralberen.keyboard.core.PhraseBulletLoader
import com.cyralin.llibrary.utils.ResourceUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.keyboard.assist.adapter.PhrasesBulletViewPageAdapter
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletSearchDetailView
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletSearchNumBoardView
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletSearchView
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletUnLockView
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletView
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.ActionRouter
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.view.magicindicator.ColorFlipPagerTitleView
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.AppContextUtils
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.ShapeUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * The show() argument is ignored, so any value, including null, may be passed.
 */
class PhrasesBulletPage : AssistBasePage<Any?>, View.OnClickListener {

    /**
     * Tab order is the renamed first recommended theme, then the locally collected themes, then
     * the remaining recommended themes; index i here matches mItemViewList[i] and the i-th title
     * view.
     */
    var mPhraseThemes = ArrayList<PhraseThemeBean>()

    private var magicIndicator: MagicIndicator? = null
    /**
     * Last tab picked through a title click; refreshThemes resets it to 0 when it falls outside
     * the new tab count.
     */
    private var curPosition = 0
    private var bottomBar: LinearLayout? = null
    private var bottomGoMore: TextView? = null
    /**
     * These three values are computed once in initView and shared by every title view the
     * navigator builds.
     */
    private var bottomNormalTextColor: Int = 0
    private var bottomSelectedTextColor: Int = 0
    private var bottomSelectedBgDrawable: Drawable? = null
    private var rootLayout: FrameLayout? = null
    /**
     * Created lazily by findViewCached and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var searchLayout: PhraseBulletSearchView? = null
    private var searchDetail: PhraseBulletSearchDetailView? = null
    private var viewPager: ViewPager? = null
    /**
     * Holds one PhraseBulletView per entry of mPhraseThemes and is handed to the pager adapter;
     * pages load their phrases only when selected.
     */
    var mItemViewList = mutableListOf<ILoadData>()
    var navigatorAdapter: CommonNavigatorAdapter? = null
    private var contentView: View? = null
    /**
     * Only the values 1 and 2 select event ids and the foreground drawable; any other value sends
     * empty event ids.
     */
    private var pageType = 1

    /**
     * Query of the last search that counted as used; repeating it is skipped, and cancelling from
     * the detail panel clears it so the same text can run again.
     */
    var lastSearchSucessData: String? = ""
    /**
     * True from showLockView until the unlock view reports dismissFourthView; while it is set,
     * lock, expand and clipboard-driven searches are suppressed.
     */
    private var lockViewShowing = false
    var phrasesViewPageAdapter: PhrasesBulletViewPageAdapter? = null
    /**
     * Loads recommended themes only; searches go through mPhraseBulletLoader.
     */
    val phraseLoader = PhraseBulletLoader()
    lateinit var mClipManager: ClipboardManager
    var navigator: CommonNavigator? = null
    /**
     * JSON of the latest recommend list, compared with lastRecommendPhraseThemes to decide whether
     * tabs must be rebuilt.
     */
    private var recommendThemes = ""
    private var curTabCount = 0
    private var lastLocalAddPhraseThemeIds = ""
    private var lastRecommendPhraseThemes = ""
    private var updatePageListener: OnUpdatePageListener? = null
    /**
     * Decides whether cancel in the search box closes the result panel or asks the listener for a
     * lock.
     */
    private var searchDetailShown = false

    fun setUpdatePageListener(updatePageListener: OnUpdatePageListener?) {
        this.updatePageListener = updatePageListener
    }

    /**
     * Both constructors fetch the clipboard service because the lateinit field is read by the
     * clipboard listener and by unregisterClipboard.
     */
    constructor(context: Context) : super(context) {
        this.mClipManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.mClipManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Passes the type to the search box and the counter board, and swaps the root foreground;
     * null-safe calls turn the view updates into no-ops before initView has inflated them.
     */
    fun setPageType(pageType: Int) {
        this.pageType = pageType
        searchLayout?.setPageType(pageType)
        val numBoardView: PhraseBulletSearchNumBoardView? =
            findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?
        numBoardView?.setPageType(pageType)
        rootLayout?.foreground = AppContextUtils.getDrawable(
            if (pageType == 1)
                R.drawable.shape_phrase_bullet_candidate_popup_center_fg_gif_page
            else
                R.drawable.shape_phrase_bullet_candidate_popup_center_fg
        )
    }

    /**
     * Inflates the layout attached to this page, looks up every child, then hides the result panel
     * before wiring search, pager and indicator; the indicator is bound to viewPager, so the pager
     * must be found first.
     */
    override fun initView() {
        mPhraseThemes = ArrayList()
        mItemViewList = mutableListOf()
        setBackgroundDrawable(null)
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.phrases_bullet_popup_window_layout, this, true)
        rootLayout = contentView?.findViewById(R.id.root_layout)
        searchLayout = contentView?.findViewById(R.id.searchlayout)
        searchDetail = contentView?.findViewById(R.id.search_detail)
        bottomGoMore = contentView?.findViewById(R.id.tv_bottom_go_more)
        bottomBar = contentView?.findViewById(R.id.ll_bottom_bar)
        bottomGoMore?.typeface = FontUtils.getTypeface(true)
        bottomGoMore?.text = Html.fromHtml("<strong>添加</strong>")
        bottomNormalTextColor =
            DrawableUtils.toThemeColor(ThemeManager.candidateTextColor)
        bottomSelectedTextColor = DrawableUtils.toThemeColor(ResourceUtils.getColor(R.color.color_6BA4FF))
        bottomSelectedBgDrawable =
            ShapeUtils.createRoundDrawable(
                DrawableUtils.toThemeColor(ResourceUtils.getColor(R.color.color_E4F0FF)),
                5
            )
        viewPager = contentView?.findViewById(R.id.quick_phrases_vp)
        magicIndicator = contentView?.findViewById(R.id.quick_phrases_tl)

        DrawableUtils.applyEmptyBackground(ThemeManager.candidateBackground)

        bottomGoMore?.setOnClickListener(this)

        dismissSearchDetailView()
        initSearch()
        initViewPager()
        initMagicIndicator()
    }

    /**
     * The adapter starts empty and is filled by refreshThemes.
     */
    private fun initViewPager() {
        phrasesViewPageAdapter = PhrasesBulletViewPageAdapter()
        viewPager?.adapter = phrasesViewPageAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Selecting a page triggers its load, so pages that are never visited are not fetched;
            // the size check covers a list rebuilt after the event was queued.
            override fun onPageSelected(position: Int) {
                if (mItemViewList.size > position) {
                    mItemViewList[position].loadPhrase(null)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Title count follows mPhraseThemes, so navigatorAdapter.notifyDataSetChanged must follow
     * every rebuild of that list.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setScrollPivotX(0.65f)
        commonNavigator.setMargin(DensityUtils.dp2px(7))
        navigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mPhraseThemes.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(context)

                when {
                    // An index past the list yields an empty title view instead of throwing.
                    index >= mPhraseThemes.size -> {
                        return colorTransitionPagerTitleView
                    }
                }
                val bean = mPhraseThemes[index]
                colorTransitionPagerTitleView.typeface = FontUtils.getTypeface(true)
                var title = bean.name ?: ""
                colorTransitionPagerTitleView.text = title
                colorTransitionPagerTitleView.textSize = 15f
                val padding = DensityUtils.dp2px(9)
                colorTransitionPagerTitleView.setPadding(padding, 0, padding, 0)
                // 选中高度
                colorTransitionPagerTitleView.height = DrawableUtils.dpToPx(26f)

                colorTransitionPagerTitleView.normalColor = bottomNormalTextColor
                colorTransitionPagerTitleView.selectedColor = bottomSelectedTextColor
                colorTransitionPagerTitleView.setSelectBgDrawable(bottomSelectedBgDrawable)
                // The index and bean are captured when the title is built; a rebuild creates new
                // title views with fresh captures.
                colorTransitionPagerTitleView.setOnClickListener { onThemeSelected(index, bean) }
                return colorTransitionPagerTitleView
            }

            // No indicator line is drawn; the selected tab is marked only by the selected colour
            // and background drawable.
            override fun getIndicator(context: Context): PagerIndicator? {
                return null
            }

        }
        commonNavigator.setAdapter(navigatorAdapter)
        magicIndicator?.setNavigator(commonNavigator)
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Cancel closes an open result panel first; only when none is open does it, like a touch,
     * request a lock, and only while the page is shown and no lock view is up.
     */
    private fun initSearch() {
        searchLayout?.setSearchCallback(object : PhraseBulletSearchView.ISearchCallback {
            override fun clickCancle() {
                if (searchDetailShown) {
                    lastSearchSucessData = ""
                    dismissSearchDetailView()
                } else if (isShow && !lockViewShowing) {
                    updatePageListener?.onLockRequested()
                }
            }

            override fun onTouch(hasFoucus: Boolean) {
                if (isShow && !lockViewShowing) {
                    updatePageListener?.onLockRequested()
                }
            }

            override fun search(content: String, userClickSearch: Boolean) {
                searchData(content, userClickSearch)
            }
        })
    }

    /**
     * Rebuilds are skipped only when both stored snapshots are non-empty and equal to the current
     * ones. On the first call lastLocalAddPhraseThemeIds is empty, so the tabs are always built; a
     * later call with the same collected ids and the same recommend JSON changes nothing.
     */
    private fun refreshThemes(themes: ArrayList<PhraseThemeBean>) {
        val localPhraseThemeIds =
            JsonUtils.toJson(PhraseCollectManager.getInstance().localThemeIds)
        var needRefresh = true
        if (!StringUtils.isEmpty(lastLocalAddPhraseThemeIds)
            && localPhraseThemeIds == lastLocalAddPhraseThemeIds
        ) {//已收藏词库没有变化
            if (!StringUtils.isEmpty(lastRecommendPhraseThemes)
                && recommendThemes == lastRecommendPhraseThemes
            ) {
                needRefresh = false
            }
        }

        if (needRefresh) {
            lastLocalAddPhraseThemeIds = localPhraseThemeIds
            lastRecommendPhraseThemes = recommendThemes
            mPhraseThemes.clear()
            // With themes [A, B, C] and collected [L1], the tabs become [A renamed, L1, B, C];
            // removeAt(0) on the caller's list keeps A from appearing twice.
            if (themes.size > 0) {
                val recommendThemeBean = createRecommendThemes(themes)
                if (recommendThemeBean != null) {
                    mPhraseThemes.add(recommendThemeBean)
                }
            }
            val localThemes =
                PhraseCollectManager.getInstance().localThemes?.filterNotNull()
            if (!StringUtils.isEmpty(localThemes)) {
                mPhraseThemes.addAll(localThemes!!)
            }
            if (themes.size > 1) {
                themes.removeAt(0)
                mPhraseThemes.addAll(themes)
            }
            curTabCount = mPhraseThemes.size
            // With no tabs at all, the pager, item views and titles keep their previous content.
            if (curTabCount <= 0) return
            mItemViewList.clear()
            for (i in 0 until curTabCount) {
                val bean = mPhraseThemes[i]
                mItemViewList.add(createLocalThemeView(bean, pageType))
            }
            phrasesViewPageAdapter?.setData(mItemViewList)
            navigatorAdapter?.notifyDataSetChanged()
            // Example: if tab 4 was selected and the new list has 3 tabs, selection falls back to
            // 0.
            curPosition = if (curPosition >= curTabCount) 0 else curPosition
            val alreadyCurrent = viewPager?.currentItem == curPosition
            viewPager?.setCurrentItem(curPosition)
            // Setting the item that is already current does not fire onPageSelected, so that
            // page is loaded directly here.
            if (alreadyCurrent || curPosition == 0) {
                mItemViewList.getOrNull(curPosition)?.loadPhrase(null)
            }
        }
    }

    /**
     * Each page forwards its focus changes to the search box and its lock requests to the page
     * listener.
     */
    private fun createLocalThemeView(themeBean: PhraseThemeBean?, page_type: Int): PhraseBulletView {
        var bulletView = PhraseBulletView(context)
        bulletView.setData(themeBean, page_type, object : OnUpdatePageListener {
            override fun onFocusChanged(hasFocus: Boolean) {
                searchLayout?.setFocus(hasFocus)
            }

            override fun onLockRequested() {
                updatePageListener?.onLockRequested()
            }
        })
        return bulletView
    }

    /**
     * Renames the first bean in place rather than copying it, and returns null for an empty list.
     */
    private fun createRecommendThemes(list: ArrayList<PhraseThemeBean>): PhraseThemeBean? {
        var searchBean: PhraseThemeBean? = null
        if (list.size > 0) {
            searchBean = list[0]
            searchBean?.name = "推荐"
        }
        return searchBean
    }

    /**
     * Checks run in order: empty text, a repeat of the last counted query (toasting only when the
     * user pressed search), then, for logged-out users, a disabled counter opens the lock view and
     * an unknown counter shows the no-data toast. Only after these does it request page 1 of
     * results.
     */
    private fun searchData(content: String, userClickSearch: Boolean) {
        if (StringUtils.isEmpty(content)) {
            return
        }
        if (!StringUtils.isEmpty(lastSearchSucessData) && content == lastSearchSucessData) {
            if (userClickSearch) {
                ToastUtils.show("不要重复搜索相同内容")
            }
            return
        }
        //未登录，搜索次数超过限制
        if (!LoginHelper.isLogin()) {
            val searchNumBoardView =
                findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?
            if (searchNumBoardView != null && searchNumBoardView.searchStatus() == searchNumBoardView.SEARCH_STATUS_DISABLE) {
                val title = ResourceUtils.getString(R.string.phrase_bullet_unlock_title_number_out)
                showLockView(title)
                return
            } else {
                if (searchNumBoardView != null && searchNumBoardView.searchStatus() == searchNumBoardView.SEARCH_STATUS_UNKNOWN) {
                    ToastUtils.show(R.string.phrase_search_nodata)
                    return
                }
            }
        }
        mPhraseBulletLoader.searchPhrases(
            content,
            1,
            object : PhraseLoadCallback<List<PhraseSearchBean.DetailBean>>(HashMap<String, String>()) {
                override fun onSuccess(
                    extData: Map<String, String>?,
                    data: List<PhraseSearchBean.DetailBean>
                ) {
                    // A non-empty result counts against the search limit and is remembered before
                    // the panel is shown.
                    if (!StringUtils.isEmpty(data)) {
                        val searchNumBoardView =
                            findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?
                        searchNumBoardView?.reportSearchNumber()

                        lastSearchSucessData = content
                        // The search key comes from extData, so if the loader leaves "content"
                        // unset the key is empty and showSearchDetailView returns without showing
                        // anything.
                        val searchKey = extData?.get("content") ?: ""
                        showSearchDetailView(searchKey, data, userClickSearch)
                    } else {
                        ToastUtils.show(R.string.phrase_search_nodata)
                    }
                }

                override fun onFailure(
                    extData: Map<String, String>?,
                    code: String?,
                    message: String?
                ) {
                    // A failure with code "1" is handled like a completed search: its message or a
                    // fallback text is shown, the search is reported and the query remembered;
                    // every other failure only shows the no-data toast.
                    if (code == "1") {
                        ToastUtils.show(if (message.isNullOrEmpty()) "暂无搜索结果" else message)
                        val searchNumBoardView =
                            findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?
                        searchNumBoardView?.reportSearchNumber()

                        lastSearchSucessData = content
                    } else {
                        ToastUtils.show(R.string.phrase_search_nodata)
                    }
                }

            })
    }


    /**
     * A new unlock view is built on each call; lockViewShowing is set before the view is handed to
     * the listener and cleared through the view's own dismissFourthView callback.
     */
    fun showLockView(title: String) {
        val unlockView = PhraseBulletUnLockView(context, pageType, object : OnUpdatePageListener {
            override fun dismissFourthView() {
                lockViewShowing = false
                updatePageListener?.dismissFourthView()
            }

        });
        unlockView.setTitle(title)
        lockViewShowing = true
        updatePageListener?.showFourthView(unlockView)
    }

    /**
     * Moving the pager fires onPageSelected, which loads that tab's phrases.
     */
    private fun onThemeSelected(position: Int, themeBean: PhraseThemeBean?) {
        curPosition = position
        viewPager?.setCurrentItem(position)

        var eventId = ""
        when (pageType) {
            1, 2 -> {
                eventId = "80000176"
            }
        }

        EventTracker.getInstance()
            .track(
                eventId,
                "page",
                "",
                themeBean?.id,
                "",
                "click"
            )
    }

    /**
     * Leaves the views as they are; it only clears focus, removes the clipboard listener and
     * detaches the search box from CandidateSettings.
     */
    override fun dismiss() {
        isShow = false
        searchLayout?.setFocus(false)
        unregisterClipboard()
        CandidateSettings.getInstance().setSearchView(null)
    }

    /**
     * y and height are ignored; the page fills its parent and shows the bottom bar, which fold
     * hides again.
     */
    override fun expansion(y: Int, height: Int) {
        this.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        bottomBar?.visibility = View.VISIBLE
    }

    override fun fold() {
        bottomBar?.visibility = View.GONE
    }

    /**
     * Only the bottom add button has this listener; it sends an event and opens the phrase screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_bottom_go_more -> {
                var eventId = ""
                when (pageType) {
                    1, 2 -> {
                        eventId = "80000178"
                    }
                }

                EventTracker.getInstance()
                    .track(
                        eventId,
                        "page",
                        "",
                        "",
                        "",
                        "click"
                    )
                ActionRouter.openPhraseMore(context)

            }
        }
    }

    /**
     * Flipped to true only after showDo returns, so showDo and its entry event run once per
     * transition from hidden, and any isShow check reached synchronously from showDo still sees
     * the page as hidden.
     */
    private var isShow = false
    override fun show(data: Any?) {
        if (!isShow) {
            showDo()
            var eventId = ""
            when (pageType) {
                1 -> {
                    eventId = "80000136"
                }
                2 -> {
                    eventId = "80000143"
                }

            }

            EventTracker.getInstance()
                .track(
                    eventId,
                    "entry",
                    "",
                    "",
                    "",
                    "click"
                )
        }
        isShow = true
    }

    /**
     * The counter board is shown only to logged-out users. Lock state is reset on every show, and
     * clipboard text differing from the last processed value is stored before searching, so the
     * same clip is not searched again on the next show. The listener is registered last.
     */
    fun showDo() {
        val numBoardView: PhraseBulletSearchNumBoardView? =
            findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?

        if (numBoardView != null) {
            ViewUtils.setVisible(numBoardView, !LoginHelper.isLogin())
        }

        loadRecommendInfo()
        lockViewShowing = false
        updatePageListener?.dismissFourthView()
        CandidateSettings.getInstance().setSearchView(searchLayout)
        val lastProcessText = CacheHelper.getProcessString(
            AppContextUtils.getAppContext(),
            "Business_phrase_search_clipboard",
            ""
        )
        val currClipboadText = AppContextUtils.getClipboardText()
        if (lastProcessText != currClipboadText && !StringUtils.isEmpty(currClipboadText)) {
            CacheHelper.putProcessString(
                AppContextUtils.getAppContext(),
                "Business_phrase_search_clipboard",
                currClipboadText
            )
            searchLayout?.setTextAndSearch(currClipboadText, LoginHelper.isLogin())
            //未登录，搜索次数超过限制
            if (!LoginHelper.isLogin()) {
                val searchNumBoardView =
                    findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?
                if (searchNumBoardView != null
                    && searchNumBoardView.searchStatus() == searchNumBoardView.SEARCH_STATUS_DISABLE
                ) {
                    val title =
                        ResourceUtils.getString(R.string.phrase_bullet_unlock_title_number_out)
                    showLockView(title)
                }
            }
        }
        registerClipboard()
    }

    /**
     * Used only by searchData.
     */
    var mPhraseBulletLoader = PhraseBulletLoader()
    /**
     * On success the list is cached as JSON and applied; on failure the cached JSON is parsed and
     * applied only when non-empty, so an empty cache leaves the tabs unchanged.
     */
    fun loadRecommendInfo() {
        phraseLoader.loadRecommendThemes(object :
            HttpCallback<ArrayList<PhraseThemeBean>>() {
            override fun onSuccess(result: ArrayList<PhraseThemeBean>) {
                var json = JsonUtils.toJson(result)
                CacheHelper.putProcessString(
                    AppContextUtils.getContext(),
                    "Main_pharase_bullet_recommend_themes",
                    json
                )
                recommendThemes = json
                refreshThemes(result)
            }

            override fun onFailure(code: String, message: String) {
                //拉取接口失败
                var json = CacheHelper.getProcessString(
                    AppContextUtils.getContext(),
                    "Main_pharase_bullet_recommend_themes",
                    ""
                )
                var recommendData = JsonUtils.toList(json, PhraseThemeBean::class.java)
                if (!StringUtils.isEmpty(recommendData)) {
                    var tempData = ArrayList<PhraseThemeBean>()
                    // Copied into an ArrayList because refreshThemes takes that type and removes
                    // its first element.
                    tempData.addAll(recommendData)
                    recommendThemes = json
                    refreshThemes(tempData)
                }
            }

        })
    }

    /**
     * Any earlier listener is removed before a new one is added, so at most one is attached
     * through this field.
     */
    fun registerClipboard() {
        if (clipListener != null) {
            unregisterClipboard()
        }
        clipListener = object : ClipboardManager.OnPrimaryClipChangedListener {
            override fun onPrimaryClipChanged() {
                // Only the first clip item's text is read, and only while the page is shown with
                // no lock view; it shares the processed-text cache key with showDo, so a clip
                // already handled at show time is skipped.
                if (mClipManager.hasPrimaryClip()) {
                    val count = mClipManager.primaryClip?.itemCount ?: 0
                    if (count > 0) {
                        if (isShow && !lockViewShowing) {
                            val item = mClipManager.primaryClip?.getItemAt(0)
                            if (item?.getText() != null) {
                                val currClipboadText = item?.getText().toString()
                                val lastProcessText = CacheHelper.getProcessString(
                                    AppContextUtils.getAppContext(),
                                    "Business_phrase_search_clipboard",
                                    ""
                                )
                                if (lastProcessText != currClipboadText
                                    && !StringUtils.isEmpty(currClipboadText)
                                ) {
                                    CacheHelper.putProcessString(
                                        AppContextUtils.getAppContext(),
                                        "Business_phrase_search_clipboard",
                                        currClipboadText
                                    )
                                    ToastUtils.show(R.string.phrase_search_copy_to_clipboard);
                                    searchLayout?.setTextAndSearch(
                                        currClipboadText,
                                        LoginHelper.isLogin()
                                    )

                                    //未登录，搜索次数超过限制
                                    if (!LoginHelper.isLogin()) {
                                        val searchNumBoardView =
                                            findViewCached(R.id.phraseSearchNumBoard) as PhraseBulletSearchNumBoardView?
                                        if (searchNumBoardView != null
                                            && searchNumBoardView.searchStatus() == searchNumBoardView.SEARCH_STATUS_DISABLE
                                        ) {
                                            val title =
                                                ResourceUtils.getString(R.string.phrase_bullet_unlock_title_number_out)
                                            showLockView(title)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        mClipManager.addPrimaryClipChangedListener(clipListener)
    }

    /**
     * Also called from dismiss; the listener field is cleared so the next registerClipboard adds a
     * fresh one.
     */
    fun unregisterClipboard() {
        mClipManager.removePrimaryClipChangedListener(clipListener)
        clipListener = null
    }

    /**
     * A user-pressed search always asks for expansion; otherwise only the first automatic result,
     * tracked by a process-cache flag, does. Example: the first clipboard search sees the flag
     * true, sets it false and expands; later clipboard searches leave the page folded.
     */
    fun showSearchDetailView(
        searchKey: String,
        data: List<PhraseSearchBean.DetailBean?>,
        userClickSearch: Boolean
    ) {
        if (StringUtils.isEmpty(searchKey) || StringUtils.isEmpty(data)) {
            return
        }
        var prActiveSearch = userClickSearch
        if (!prActiveSearch && CacheHelper.getProcessBoolean(
                AppContextUtils.getAppContext(),
                "Main_phrase_keyboard_search_expansion_first",
                true
            )
        ) {
            CacheHelper.putProcessBoolean(
                AppContextUtils.getAppContext(),
                "Main_phrase_keyboard_search_expansion_first",
                false
            )
            prActiveSearch = true
        }
        if (isShow && !lockViewShowing && prActiveSearch) {//第一次搜索，默认自动展开
            updatePageListener?.onExpandRequested()
        }
        searchDetailShown = true
        searchDetail?.setPageTypeAndListener(pageType, object : OnUpdatePageListener {
            override fun onFocusChanged(hasFocus: Boolean) {
                searchLayout?.setFocus(hasFocus)
            }

            // The panel's request for a fourth view is answered with the lock view and the tip
            // title, ignoring the passed view.
            override fun showFourthView(view: View?) {
                val title = ResourceUtils.getString(R.string.phrase_bullet_unlock_title_tip)
                showLockView(title)
            }

        })
        searchDetail?.showSearchResult(searchKey, data.filterNotNull())
        searchDetail?.visibility = View.VISIBLE
    }

    fun dismissSearchDetailView() {
        searchDetailShown = false
        searchDetail?.visibility = View.GONE
    }

    /**
     * Looks each id up once and reuses the cached view; an id with no view is stored as null and
     * read back as null, so that lookup repeats on every call.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var view = viewCache!!.get(viewId)
        if (view == null) {
            view = this.findViewById(viewId)
            viewCache!!.put(viewId, view)
        }
        return view
    }

    companion object {
        // Shared by all pages, so registering again replaces the previous listener
        private var clipListener: ClipboardManager.OnPrimaryClipChangedListener? = null
    }
}
