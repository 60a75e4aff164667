/*
 * Shows phrase categories as a list whose scrolling header holds search, recommend, danmu, an
 * auto-scrolling phrase list and an ad, with a pinned top bar and a tab indicator kept in step
 * with the scroll position. requestPhraseData loads the categories. The first category goes to the
 * recommend screen and the second to the search screen, and the rest feed both the list adapter
 * and the indicator adapter, so tab i matches list row i plus the header count. One CountDownTimer
 * ticks every 16 ms to drift the phrase list and danmu, and it is cancelled or restarted as
 * visibility changes. Broadcast events can trigger a refresh, a re-fetch or an ad reload. Views
 * are looked up through findCachedView, whose cache is emptied when the view is destroyed.
 */
package com.ralberen.keyboard.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.NetworkUtils
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.SwitchConfig
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.FriendCircleMiYuAct
import com.ralberen.keyboard.activity.PhraseMyMiYuAct
import com.ralberen.keyboard.activity.PhraseRecommendMiYuAct
import com.ralberen.keyboard.activity.PhraseSearchMiYuAct
import com.ralberen.keyboard.activity.QixiActiveMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.adapter.DanmuAdapter
import com.ralberen.keyboard.adapter.PhraseCategoryAdapter2
import com.ralberen.keyboard.adapter.PhraseIndicatorAdapter
import com.ralberen.keyboard.adapter.ScrollPhraseAdapter
import com.ralberen.keyboard.avatar.activity.AvatarEditMiYuAct
import com.ralberen.keyboard.bean.PhraseCategoryBean
import com.ralberen.keyboard.constants.AdSwitch
import com.ralberen.keyboard.constants.PhraseConstants
import com.ralberen.keyboard.dialog.VipDialog
import com.ralberen.keyboard.task.TaskManager
import com.ralberen.keyboard.util.JumpUtils
import com.ralberen.keyboard.view.ScrollAnimListView
import com.ralberen.keyboard.view.ad.PhraseAdView
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.MagicIndicator
import com.opensource.svgaplayer.SVGAImageView
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextHolder
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import java.util.HashMap
import java.util.Observable
import java.util.Observer

class PhraseFragment : BaseMiYuFragment(), View.OnClickListener, Observer {
    /**
     * Set only when a non-empty list arrives; updateData and event 36 re-fetch once 24 hours have
     * passed since it.
     */
    private var requestTime = 0L
    /**
     * Full server list: index 0 opens the recommend screen, index 1 the search screen, and the
     * rest fill both adapters.
     */
    private var categories: List<PhraseCategoryBean>? = null
    private var phraseCategoryAdapter: BaseQuickAdapter<PhraseCategoryBean?, *>? = null
    private var mRootView: View? = null
    /**
     * Maps view id to the view found under getView(); it is filled lazily by findCachedView and
     * emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var rvDanmu: RecyclerView? = null
    var ivBarrage: ImageView? = null
    var layoutEmpty: View? = null
    var layoutLoading: View? = null
    var layoutError: View? = null

    var ivFriend: ImageView? = null

    var ivEmoji: ImageView? = null

    private var commonNavigator: CommonNavigator? = null
    private var phraseIndicatorAdapter: PhraseIndicatorAdapter? = null
    /**
     * Index of the tab the indicator currently shows, counted in the list after the first two
     * categories are dropped.
     */
    private var selectedPosition: Int = 0
    /**
     * Set by a tab click that scrolls the list; the scroll listener then drops the first event
     * whose position differs from the clicked tab, instead of animating back through the rows it
     * passes.
     */
    private var selectedEnd: Boolean = false
    private var valueAnimator: ValueAnimator? = null
    /**
     * Raised when a non-VIP user is sent to the web page while VipDialog is not showing; onResume
     * and updateData clear it, and the accessors at the end expose it.
     */
    private var goVipDialog: Boolean = false

    var ivQixiBanner: ImageView? = null
    var ivRecommend: ImageView? = null
    private var ivRefreshNumberBottom: ImageView? = null
    var ivSearch: View? = null
    var scrollAnimListView: ScrollAnimListView? = null
    var viewTopBg: ImageView? = null
    var tvSearchText: TextView? = null
    private var tvRefreshNumber: TextView? = null
    var tvMyPhrase1: TextView? = null
    var ivOpen: ImageView? = null
    var viewAd: PhraseAdView? = null
    var viewAdLine: View? = null
    var countDownTimer: CountDownTimer? = null

    companion object {
        fun newInstance(): PhraseFragment {
            val args = Bundle()
            val fragment = PhraseFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_phrase, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // Event 55 reads this flag; onVisibilityChanged keeps it current after this point.
        visibleInLifecycle = true
        // Registered for the fragment's life and removed in onDestroy, so update can run while no
        // view exists; findCachedView then returns null.
        EventBroadcaster.getInstance().addObserver(this)
    }

    private var visibleInLifecycle: Boolean = false
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        visibleInLifecycle = visible
        // Cancelling before start makes the timer begin again with its full duration, whether or
        // not it was running.
        if (visible) {
            loadAd()
            handleLianaiTask()
            countDownTimer?.cancel()
            countDownTimer?.start()
        } else {
            countDownTimer?.cancel()
        }
    }

    private fun initView() {
        // Posted so the status-bar fit runs after the view has been laid out.
        findCachedView(R.id.view_top)?.post {
            ScreenUtils.fitStatusBar(
                ContextHolder.getContext(),
                findCachedView(R.id.view_top)
            )
        }
        (findCachedView(R.id.ff_top) as FrameLayout?)?.setBackgroundResource(R.color.white)
        // Inflated with no parent, because it becomes the adapter's header and scrolls away with
        // the list.
        val topView = LayoutInflater.from(activity).inflate(R.layout.layout_phrase_top, null)
        rvDanmu = topView?.findViewById(R.id.rv_danmu)
        ivQixiBanner = topView?.findViewById(R.id.iv_qixi_banner)
        ivSearch = topView?.findViewById(R.id.iv_search)
        ivRecommend = topView?.findViewById(R.id.iv_recommend)
        ivFriend = topView?.findViewById(R.id.iv_friend)
        ivEmoji = topView?.findViewById(R.id.iv_emoji)
        ivBarrage = topView?.findViewById(R.id.iv_barrage)
        scrollAnimListView = topView?.findViewById(R.id.scrollanimlistview)
        viewTopBg = topView?.findViewById(R.id.view_top_bg)
        ivSearch = topView?.findViewById(R.id.iv_search)
        tvSearchText = topView?.findViewById(R.id.tv_search_text)
        tvRefreshNumber = topView?.findViewById(R.id.tv_refresh_number)
        ivRefreshNumberBottom = topView?.findViewById(R.id.iv_refresh_number_bottom)
        tvMyPhrase1 = topView?.findViewById(R.id.tv_my_phrase1)
        viewAd = topView?.findViewById(R.id.view_ad)
        viewAdLine = topView?.findViewById(R.id.view_ad_line)
        ivOpen = topView?.findViewById(R.id.iv_open)
        ivOpen?.setOnClickListener(this)
        ivQixiBanner?.setOnClickListener(this)
        // The header has its own view_top, which gets the same status-bar fit as the pinned one.
        topView?.findViewById<View>(R.id.view_top)?.post {
            ScreenUtils.fitStatusBar(
                ContextHolder.getContext(),
                topView.findViewById<View>(R.id.view_top)
            )
        }
        topView?.findViewById<View>(R.id.ll_top)?.setBackgroundResource(R.color.transparent)
        ivSearch?.setOnClickListener(this)
        tvMyPhrase1?.setOnClickListener(this)
        topView?.findViewById<View>(R.id.iv_friend)?.setOnClickListener(this)
        topView?.findViewById<View>(R.id.iv_recommend)?.setOnClickListener(this)
        topView?.findViewById<View>(R.id.iv_recommend_tips)?.setOnClickListener(this)
        topView?.findViewById<View>(R.id.iv_barrage)?.setOnClickListener(this)
        topView?.findViewById<View>(R.id.iv_emoji)?.setOnClickListener(this)
        val footView = LayoutInflater.from(activity).inflate(R.layout.layout_common_footer, null)
        footView.findViewById<View>(R.id.layout_footer)
            .setPadding(0, 0, 0, DensityUtils.dp2px(11.5f))
        // These three views take turns as the adapter's empty view: loading before the first
        // reply, empty after a success, and error after a failure.
        layoutEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty, null)
        layoutLoading =
            LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        layoutError = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        layoutError?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)
        (findCachedView(R.id.tv_search) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.tv_my_phrase) as TextView?)?.setOnClickListener(this)
        scrollAnimListView?.adapter =
            ScrollPhraseAdapter(activity, PhraseConstants.Companion.getScrollPhrases())
        // A tap on the drifting phrases acts like the recommend button. VIP users get
        // categories[0], or null if data has not loaded yet; other users get the web page, and
        // goVipDialog is raised.
        scrollAnimListView?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                getActivity()?.let { activity ->
                    if (LoginHelper.isVip()) {
                        PhraseRecommendMiYuAct.start(
                            activity,
                            categories?.getOrNull(0))
                    } else {
                        WebBaseMiYuAct.start(getContext(), "lalths")
                        if (!VipDialog.Companion.isShown()) {
                            this.goVipDialog = true
                        }
                    }
                }
                EventTracker.getInstance()
                    .track("80000105", "entry", "", "", "", "click")
            }
        // Runs before the timer is created, so the danmu already has its adapter and layout
        // manager when ticks begin.
        setupStaggeredDanmu()
        // Pixels scrolled per tick. With the 16 ms interval this is roughly 60 px per second on
        // both views.
        var unit = 1
        // The 24-hour duration keeps it ticking for the whole session; onFinish is empty, so once
        // it runs out, scrolling stops until the next visibility change restarts it.
        countDownTimer = object : CountDownTimer(24 * 3600 * 1000L, 16) {
            override fun onTick(millisUntilFinished: Long) {
                scrollAnimListView?.scrollListBy(unit)
                rvDanmu?.let {
                    try {
                        // scrollBy is skipped while the danmu adapter has no items.
                        if (it.adapter != null && (it.adapter?.itemCount ?: 0) > 0) {
                            it.scrollBy(unit, 0)
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }

            override fun onFinish() {
            }
        }
        countDownTimer?.start()

        (findCachedView(R.id.recycler_view) as RecyclerView?)?.layoutManager =
            LinearLayoutManager(activity)
        phraseCategoryAdapter = PhraseCategoryAdapter2()
        (findCachedView(R.id.recycler_view) as RecyclerView?)?.adapter = phraseCategoryAdapter
        phraseCategoryAdapter?.addHeaderView(topView)
        phraseCategoryAdapter?.addFooterView(footView)

        phraseCategoryAdapter?.setEmptyView(layoutLoading)
        phraseCategoryAdapter?.setEnableLoadMore(true)
        (findCachedView(R.id.recycler_view) as RecyclerView?)?.post {
            try {
                // Read once here; later changes to the search view's height are not seen by the
                // listener.
                val searchHeight = ivSearch?.measuredHeight ?: 0
                val recyclerView = (findCachedView(R.id.recycler_view) as RecyclerView)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // With UNSPECIFIED specs the top bar gets its natural measured height even while
                // hidden, which the listener needs.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                val heightSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                (findCachedView(R.id.top_layout) as ConstraintLayout).measure(
                    widthSpec,
                    heightSpec
                )
                // Captured once and used to turn adapter positions into tab indices.
                val headerViewCount = phraseCategoryAdapter?.headerLayoutCount ?: 0
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val topLayout = findCachedView(R.id.top_layout) as ConstraintLayout
                        // Nothing is done until the top bar has been measured.
                        if (topLayout.measuredHeight == 0) {
                            return
                        }
                        val findFirstVisibleItemPosition =
                            layoutManager?.findFirstVisibleItemPosition() ?: 0
                        val viewByPosition =
                            findFirstVisibleItemPosition.let { recyclerView.getChildAt(0) }
                        val bottom = viewByPosition?.bottom ?: 0
                        // A row whose bottom is still under the pinned bar counts as passed. For
                        // example, with a 120 px bar and row 3 ending at 80 px, topPosition
                        // becomes 4.
                        var topPosition =
                            if (bottom < topLayout.measuredHeight) findFirstVisibleItemPosition + 1 else findFirstVisibleItemPosition
                        // Only while the header is first does this hold how far it has scrolled
                        // up, taken as minus its top.
                        val translationY =
                            if (topPosition == 0) -(recyclerView.getChildAt(0)?.top
                                ?: 0) else 0
                        (findCachedView(R.id.top_layout) as ConstraintLayout?)?.let { cLayout ->
                            ViewUtils.setVisible(
                                cLayout,
                                if (topPosition != 0) true else (findCachedView(R.id.top_layout) as ConstraintLayout).measuredHeight < topPosition + searchHeight + translationY
                            )
                        }
                        // Example: one header and topPosition 4 give tab 3. The clamp keeps the
                        // header itself on tab 0.
                        topPosition =
                            MathUtils.max(topPosition - headerViewCount, 0)
                        // After a tab click, one mismatched event clears the flag and is ignored;
                        // while positions match, the flag stays set.
                        if (selectedEnd && selectedPosition != topPosition) {
                            selectedEnd = false
                            return
                        }
                        // The indicator is animated only when the tab changes, and the new tab is
                        // then recorded.
                        if (topPosition != selectedPosition) {
                            animateIndicator(selectedPosition, topPosition)
                            selectedPosition = topPosition
                        }
                    }
                })
            } catch (exception: Exception) {
            }
        }

        commonNavigator = CommonNavigator(activity)
        // Centres the selected tab when scrolling, spreads the tabs to fit the width, and pads
        // each side by 15 dp.
        commonNavigator?.setScrollPivotX(0.5f)
        commonNavigator?.setAdjustMode(true)
        commonNavigator?.setLeftPadding(ScreenUtils.dp2px(15.0f))
        commonNavigator?.setRightPadding(ScreenUtils.dp2px(15.0f))
        commonNavigator?.setMargin(DensityUtils.dp2px(6))
        phraseIndicatorAdapter = PhraseIndicatorAdapter()
        // A tab click scrolls the list so row position + header count sits just under the top
        // bar's current height.
        phraseIndicatorAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val headerViewCount = phraseCategoryAdapter?.headerLayoutCount ?: 0
            val findViewById =
                (findCachedView(R.id.top_layout) as ConstraintLayout?)?.height ?: 0
            animateIndicator(selectedPosition, position)
            selectedPosition = position
            selectedEnd = true
            ((findCachedView(R.id.recycler_view) as RecyclerView?)?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                position + headerViewCount,
                findViewById
            )

        })
        commonNavigator?.setAdapter(phraseIndicatorAdapter)
        (findCachedView(R.id.magic_indicator) as MagicIndicator?)?.setNavigator(commonNavigator)
        ivQixiBanner?.setVisibility(
            if (SwitchConfig.Companion.isQixiBannerEnabled()) View.VISIBLE else View.GONE
        )
        topView?.let {
            // Shows either the avatar-edit group or the recommend group. INVISIBLE keeps the
            // hidden group's space in the layout.
            if (SwitchConfig.Companion.isAvatarEditEnabled()) {
                it.findViewById<View>(R.id.group_avatar_edit).visibility = View.VISIBLE
                it.findViewById<View>(R.id.iv_avatar_edit)
                    .setOnClickListener(this@PhraseFragment)
                it.findViewById<View>(R.id.group_recommend).visibility = View.INVISIBLE
            } else {
                it.findViewById<View>(R.id.group_avatar_edit).visibility = View.INVISIBLE
                it.findViewById<View>(R.id.group_recommend).visibility = View.VISIBLE
            }

        }
    }

    /**
     * Lays the danmu out as two horizontal rows. The touch listener returns false, so touches
     * still get the view's default handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupStaggeredDanmu() {
        rvDanmu?.let {
            it.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
            it.adapter = DanmuAdapter()
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, touchEvent: MotionEvent?): Boolean {
                    return false
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on return to this screen; updateData clears it again.
        goVipDialog = false
        updateData()
        (findCachedView(R.id.iv_avatar_edit) as SVGAImageView?)?.let {
            if (it.visibility == View.VISIBLE) {
                if (!it.isAnimating()) {
                    it.startAnimation()
                }
            }
        }
    }

    /**
     * Pauses a running avatar animation while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        (findCachedView(R.id.iv_avatar_edit) as SVGAImageView?)?.let {
            if (it.isAnimating()) {
                (findCachedView(R.id.iv_avatar_edit) as SVGAImageView).pauseAnimation()
            }
        }
    }

    override fun onDestroyView() {
        (findCachedView(R.id.iv_avatar_edit) as SVGAImageView?)?.stopAnimation()
        // initView makes a new timer for the next view, so this view's timer stops here.
        countDownTimer?.cancel()
        super.onDestroyView()
        // Emptied after the view is gone, so later lookups search the new view instead of
        // returning views from the destroyed one.
        clearViewCache()
    }

    fun updateData() {
        // Fetches when there is no data or the last good load is over 24 hours old. With
        // requestTime still 0, the first call always fetches.
        if (categories.isNullOrEmpty() || System.currentTimeMillis() - requestTime > 24 * 3600 * 1000L) {
            requestPhraseData()
        }
        // The danmu is hidden for VIP users.
        rvDanmu?.let { animView ->
            ViewUtils.setVisible(animView, !LoginHelper.isVip())
        }
        ivOpen?.let { v ->
            ViewUtils.setVisible(v, SwitchConfig.Companion.isActiveEnabled())
        }
        // Only the banner changes with the active switch; the recommend icon is the same in both
        // branches.
        if (!SwitchConfig.Companion.isActiveEnabled()) {
            viewTopBg?.setImageResource(R.drawable.ic_phrase_top_banner)
            ivRecommend?.setImageResource(R.drawable.ic_phrase_top_recommend)
        } else {
            viewTopBg?.setImageResource(R.drawable.ic_phrase_top_active_banner)
            ivRecommend?.setImageResource(R.drawable.ic_phrase_top_recommend)
        }
        // The header and pinned search fields get the same hint text.
        tvSearchText?.setText("输入TA说的话，看看最佳回复")
        (findCachedView(R.id.tv_search) as TextView?)?.setText("输入TA说的话，看看最佳回复")
        goVipDialog = false
        ivQixiBanner?.setVisibility(
            if (SwitchConfig.Companion.isQixiBannerEnabled()) View.VISIBLE else View.GONE
        )
    }

    /**
     * With the switch on, the ad is loaded and shown; otherwise it is hidden. The divider line is
     * hidden in both cases.
     */
    fun loadAd() {
        val loadBannerAd = AdSwitch.isPhraseAdEnabled()
        if (loadBannerAd) {
            viewAd?.loadAd(getActivity())
            viewAd?.let { view ->
                ViewUtils.setVisible(view, true)
            }
            viewAdLine?.let { view ->
                ViewUtils.setVisible(view, false)
            }
            return
        }
        viewAd?.let { view ->
            ViewUtils.setVisible(view, false)
        }
        viewAdLine?.let { view ->
            ViewUtils.setVisible(view, false)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // VIP users open the recommend screen with categories[0]; others go to the web page
            // and raise goVipDialog if VipDialog is not showing.
            R.id.iv_recommend, R.id.iv_recommend_tips -> {
                getActivity()?.let { activity ->
                    if (LoginHelper.isVip()) {
                        PhraseRecommendMiYuAct.start(
                            activity,
                            categories?.getOrNull(0))
                    } else {
                        WebBaseMiYuAct.start(getContext(), "lalths")
                        if (!VipDialog.Companion.isShown()) {
                            this.goVipDialog = true
                        }
                    }
                }
                EventTracker.getInstance()
                    .track("80000397", "entry", "", "", "", "click")
                return
            }
            // Passes categories[1], which is null until at least two categories have loaded.
            R.id.tv_search, R.id.iv_search -> {
                getActivity()?.let { activity ->
                    PhraseSearchMiYuAct.start(
                        activity,
                        categories?.getOrNull(1)
                    )
                }
                return
            }
            R.id.tv_my_phrase, R.id.tv_my_phrase1 -> {
                EventTracker.getInstance()
                    .track("80000099", "entry", "", "", "", "click")
                getActivity()?.let { activity ->
                    PhraseMyMiYuAct.start(activity)
                }
                return
            }
            // Shows the loading view, clears the rows and fetches again.
            R.id.layout_error_reload -> {
                phraseCategoryAdapter?.setEmptyView(layoutLoading)
                phraseCategoryAdapter?.setEnableLoadMore(true)
                phraseCategoryAdapter?.setNewData(null)
                requestPhraseData()
                return
            }
            R.id.iv_open -> {
                EventTracker.getInstance().track(
                    "80000265",
                    "entry",
                    "",
                    "",
                    "",
                    "click"
                )
                getActivity()?.let { activity ->
                    JumpUtils.Companion.openActivePage(activity)
                }
                return
            }
            R.id.iv_qixi_banner -> {
                val activity = getActivity()
                activity?.let {
                    EventTracker.getInstance()
                        .track("80000411", "page", "", "", "1", "click")
                    QixiActiveMiYuAct.start(it, "hd-sy")
                }
                return
            }
            R.id.iv_friend -> {
                EventTracker.getInstance()
                    .track("80000303", "page", "", "", "", "click")
                getActivity()?.let { activity ->
                    FriendCircleMiYuAct.start(activity)
                }
                return
            }
            // Opens the same settings screen as the emoji button; only the second numeric argument
            // differs, 1 here and 0 there.
            R.id.iv_barrage -> {
                EventTracker.getInstance()
                    .track("80000304", "page", "", "", "", "click")
                getActivity()?.let { activity ->
                    SettingMiYuAct.startDirectSettingActivity(
                        activity, 8, 1, -1, ""
                    )
                }
                return
            }
            R.id.iv_emoji -> {
                EventTracker.getInstance()
                    .track("80000305", "page", "", "", "", "click")
                getActivity()?.let { activity ->
                    SettingMiYuAct.startDirectSettingActivity(
                        activity, 8, 0, -1, ""
                    )
                }
                return
            }
            R.id.iv_avatar_edit -> {
                EventTracker.getInstance()
                    .track("80000415", "page", "", "", "", "click")
                startActivity(Intent(activity, AvatarEditMiYuAct::class.java))
                return
            }
        }
    }

    private fun requestPhraseData() {
        // The request takes a single fixed parameter.
        val stringMultiMap = mapOf("datatype" to "-2")
        HttpManager.request(
            ApiUrls.PHRASE_CATEGORY,
            stringMultiMap, false, object : HttpCallback<List<PhraseCategoryBean>?>() {
                override fun onSuccess(t: List<PhraseCategoryBean>?) {
                    // The reply can arrive after the fragment is detached; it is then ignored.
                    if (isDetached()) {
                        return
                    }
                    // An empty reply leaves requestTime alone, so the next updateData fetches
                    // again.
                    if (!t.isNullOrEmpty()) {
                        requestTime = System.currentTimeMillis()
                    }
                    categories = t
                    // A pending task that was waiting for data can run now, since categories is no
                    // longer null.
                    handleLianaiTask()
                    // colorIndex is max(index - 2, 0): indices 0, 1 and 2 get 0, and index 5 gets
                    // 3. For the shown rows it equals their position in the dropped list.
                    categories?.forEachIndexed { index, phraseCategoryBean ->
                        phraseCategoryBean?.colorIndex = MathUtils.max(index - 2,
                            0
                        )
                    }
                    // From now on an empty result shows the empty view instead of the loader.
                    phraseCategoryAdapter?.setEmptyView(layoutEmpty)
                    phraseCategoryAdapter?.setEnableLoadMore(true)
                    // Both adapters get the same trimmed list, which keeps tab i aligned with list
                    // row i plus the header count.
                    phraseIndicatorAdapter?.setNewData(categories?.drop(2))
                    phraseCategoryAdapter?.setNewData(categories?.drop(2))
                }

                // On failure the error view is shown and the rows are cleared. categories keeps
                // its old value, so recommend and search still use it.
                override fun onFailure(
                    responseCode: String?,
                    msg: String?
                ) {
                    if (isDetached()) {
                        return
                    }
                    phraseCategoryAdapter?.setEmptyView(layoutError)
                    phraseCategoryAdapter?.setEnableLoadMore(true)
                    phraseCategoryAdapter?.setNewData(null)
                }
            })
    }

    /**
     * Runs the pending type_lianai task once categories is non-null, even if empty. The task is
     * removed before acting, so it fires once; it is called from onVisibilityChanged and after a
     * successful load.
     */
    private fun handleLianaiTask() {
        if (categories == null || !TaskManager.getInstance()
                .hasTask("type_lianai")
        ) {
            return
        }
        TaskManager.getInstance().removeTask("type_lianai")
        if (LoginHelper.isVip()) {
            val activity = getActivity()
            activity?.let {
                PhraseRecommendMiYuAct.start(
                    it,
                    categories?.getOrNull(0))
            }
        } else {
            // This path passes a different page argument than the click paths.
            WebBaseMiYuAct.start(getContext(), "APPJB-lalths")
            if (!VipDialog.Companion.isShown()) {
                this.goVipDialog = true
            }
        }
    }

    /**
     * Drives the MagicIndicator through pager-style callbacks for 300 ms, as if a pager moved from
     * fromPosition to toPosition.
     */
    private fun animateIndicator(fromPosition: Int = 0, toPosition: Int = 0) {
        if (toPosition == fromPosition) {
            return
        }
        val distance = Math.abs(fromPosition - toPosition)
        // A running animation is cancelled, so only one animator drives the indicator at a time.
        valueAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        // The value runs 0→1 going forward and 1→0 going back, so value × distance + min traces
        // from the old tab to the new one. From 2 to 5: min 2, distance 3, and value 0.5 gives
        // 1.5, which is page 3 with offset 0.5.
        valueAnimator = ValueAnimator.ofFloat(
            if (fromPosition > toPosition) 1f else 0f,
            if (fromPosition > toPosition) 0f else 1f
        ).setDuration(300)
        val min = Math.min(fromPosition, toPosition)
        valueAnimator?.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as? Float ?: 0f
            val floatValue: Float = animatedValue * distance
            (findCachedView(R.id.magic_indicator) as MagicIndicator?)?.let {
                it.onPageScrolled(
                    floatValue.toInt() + min,
                    floatValue - floatValue.toInt(),
                    0
                )
            }
        }
        valueAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                val magicIndicator = findCachedView(R.id.magic_indicator) as MagicIndicator?
                magicIndicator?.onPageScrollStateChanged(2)
                magicIndicator?.onPageSelected(toPosition)
            }

            override fun onAnimationEnd(animator: Animator) {
                val magicIndicator = findCachedView(R.id.magic_indicator) as MagicIndicator?
                magicIndicator?.onPageScrolled(toPosition, 0.0f, 0)
                magicIndicator?.onPageScrollStateChanged(0)
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        valueAnimator?.start()
    }

    override fun update(observable: Observable?, arg: Any?) {
        try {
            // Only EventMessage payloads are handled, and nothing is done while detached.
            // Exceptions are caught so one failing observer does not break the notifying loop.
            if (arg !is EventMessage || isDetached) {
                return
            }
            // Type 19 refreshes the screen, 36 re-fetches when online and the data is missing or
            // stale, and 55 reloads the ad.
            when (arg.getType()) {
                19 -> {
                    updateData()
                }

                36 -> {
                    if (NetworkUtils.isConnected(getContext()) && (categories.isNullOrEmpty() || System.currentTimeMillis() - requestTime > 24 * 3600 * 1000L)) {
                        requestPhraseData()
                    }
                }

                55 -> {
                    try {
                        // The ad reloads only if this fragment is visible and its host is a
                        // SettingMiYuAct in the foreground.
                        if (visibleInLifecycle) {
                            (activity as? SettingMiYuAct)?.let {
                                if (it.isForeground) {
                                    loadAd()
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled again here, since the fragment can be destroyed without
        // onDestroyView having stopped a timer started later.
        countDownTimer?.cancel()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    private fun initData() {
    }

    /**
     * Returns null while no view exists, and in that case caches nothing. An id that is not found
     * is stored as null and searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!!.get(id)
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Lets the host read and reset the flag raised when a non-VIP user is sent to the web page.
     */
    fun isGoVipDialog(): Boolean {
        return goVipDialog
    }

    fun setGoVipDialog(goVipDialog: Boolean) {
        this.goVipDialog = goVipDialog
    }
}
