/*
 * Builds the expression market screen: a banner carousel, a ranking pager, a tricks pager and a
 * three-column grid of single emoji, each filled from its own HTTP request. onResume requests the
 * banner. onShow posts broadcast event 34, and update() answers it by requesting the rank, tricks
 * and single sections. Each loader guards itself with an in-flight flag and keeps the raw response
 * string, so a repeated identical response does not rebind its adapter. All four callbacks share
 * one loading overlay, and the rank, tricks and single sections each have an error layout with a
 * reload button that hides the error and repeats the request. The fragment subscribes to the
 * broadcaster in onViewCreated and unsubscribes in onDestroy.
 */
package com.ralberen.keyboard.fragment.market

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.ralberen.keyboard.core.ApiCallback
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.OnBannerClickListener
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ExpressionRankMiYuAct
import com.ralberen.keyboard.activity.ExpressionSingleMiYuAct
import com.ralberen.keyboard.activity.ExpressionTricksMiYuAct
import com.ralberen.keyboard.activity.QixiActiveMiYuAct
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.adapter.ExpressionRankItemFragmentAdapter
import com.ralberen.keyboard.adapter.ExpressionSingleItemAdapter
import com.ralberen.keyboard.adapter.ExpressionTricksItemFragmentAdapter
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.emoji.bean.EmojiBean
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean
import com.ralberen.keyboard.emoji.bean.EmojiRankBean
import com.ralberen.keyboard.emoji.bean.ExpressionBannerBean
import com.ralberen.keyboard.fragment.BaseMiYuFragment
import com.ralberen.keyboard.view.CommonLoadingView
import com.ralberen.keyboard.view.ad.PhraseAdView
import com.ralberen.keyboard.view.banner.banner.Banner
import com.ralberen.keyboard.view.banner.banner.tools.GlideImageLoader
import com.ralberen.keyboard.view.banner.banner.transformer.ZoomOutSlideTransformer
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.ArrayList
import java.util.Observable
import java.util.Observer

class MarketExpressionFragment : BaseMiYuFragment(), View.OnClickListener, Observer {
    /**
     * The isRankData, isBannerData, isTricksData and isSingleData flags are set just before their
     * request is sent and cleared first thing in both callbacks, so a second call made while one
     * is in flight returns at once, and a later call can retry after a failure.
     */
    private var isRankData = false
    /**
     * Holds LoginHelper.isVip() as text from the last banner that loaded; loadBannerData compares
     * against it.
     */
    private var lastIsVip: String? = null
    private var isBannerData = false
    /**
     * The rankDataString, tricksDataString and singleDataString fields hold the raw body of the
     * last applied response for their section; an equal body on the next success is skipped
     * without touching the adapter.
     */
    private var tricksDataString: String? = null
    private var isSingleData = false
    private var expressionTricksAdapter: ExpressionTricksItemFragmentAdapter? = null
    private var expressionSingleItemAdapter: ExpressionSingleItemAdapter? = null
    private var isTricksData = false
    private var rootView: View? = null
    private var rankDataString: String? = null
    private var rankItemAdapter: ExpressionRankItemFragmentAdapter? = null
    private var bannerData: List<ExpressionBannerBean>? = null
    private var bannerDataString: String? = null
    private var singleDataString: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater is cloned onto a ContextThemeWrapper, so the layout resolves its attributes
        // from R.style.MaterialTheme rather than only from the host activity's theme.
        val dynamicInflater = inflater.cloneInContext(ContextThemeWrapper(activity, R.style.MaterialTheme))
        val result = dynamicInflater.inflate(R.layout.fragment_market_expression, container, false);
        rootView = result
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cached response strings and lastIsVip are cleared for each new view, so the first
        // responses after a view is recreated always rebind the fresh adapters and the banner is
        // requested again.
        rankDataString = null
        tricksDataString = null
        singleDataString = null
        lastIsVip = null
        initViews()
        showLoading()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initViews() {
        view?.findViewById<View>(R.id.iv_gif_make)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.iv_emoji_make)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.tv_rank_more)?.setOnClickListener(this)

        view?.findViewById<View>(R.id.tv_tricks_more)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.tv_single_more)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.bt_reload_rank)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.bt_reload_tricks)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.bt_reload_single)?.setOnClickListener(this)

        // Both pagers get their FragmentPagerAdapter-style adapters from the fragment's own
        // fragmentManager. They start empty, and the category callbacks fill them later.
        rankItemAdapter = ExpressionRankItemFragmentAdapter(fragmentManager);
        view!!.findViewById<ViewPager>(R.id.view_pager_rank).adapter = rankItemAdapter;

        expressionTricksAdapter = ExpressionTricksItemFragmentAdapter(fragmentManager)
        view!!.findViewById<ViewPager>(R.id.view_pager_tricks).adapter = expressionTricksAdapter

        // Three columns, matching the nine items loadSingleData asks for, which gives three rows.
        val layoutManager = GridLayoutManager(activity, 3)
        layoutManager.setSmoothScrollbarEnabled(true)
        layoutManager.setAutoMeasureEnabled(true)
        view?.findViewById<RecyclerView>(R.id.recycler_view_single)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recycler_view_single)?.setHasFixedSize(true)
        // Nested scrolling and focus are turned off on the grid so that it does not take scroll or
        // focus from the scrolling parent it sits in.
        view?.findViewById<RecyclerView>(R.id.recycler_view_single)?.isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.recycler_view_single).isFocusable = false;
        expressionSingleItemAdapter = ExpressionSingleItemAdapter("", activity)
        view?.findViewById<RecyclerView>(R.id.recycler_view_single)?.adapter = expressionSingleItemAdapter

        // Both make buttons are hidden, although their click listeners are still registered above.
        view?.findViewById<ImageView>(R.id.iv_emoji_make)?.setVisible(false)
        view?.findViewById<ImageView>(R.id.iv_gif_make)?.setVisible(false)
        // Gives the rank container a fixed 302:317 height-to-width ratio of the screen width minus
        // 58dp, using integer division. For example, with a 1080px width and dp2px(58) = 174, the
        // height is (1080 − 174) × 302 / 317 = 273612 / 317 = 863px.
        view!!.findViewById<FrameLayout>(R.id.fragment_rank).layoutParams.height = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(58)) * 302 / 317
    }

    /**
     * Turns on the overlay that is shared by all the loaders. Whichever callback finishes first
     * turns it off.
     */
    private fun showLoading() {
        view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(true)
    }

    private fun loadBannerData() {
        if (!isBannerData) {
            // Skips the request when a banner has already loaded for the same VIP state. lastIsVip
            // is only set on success, so the banner reloads on resume only after a failure, an
            // empty start, a new view or a change in VIP status.
            if (!TextUtils.isEmpty(lastIsVip) && lastIsVip == LoginHelper.isVip().toString()) return
            isBannerData = true
            // The three positional booleans go straight to HttpManager.request. The fragment sends
            // the accid so that the banner list can depend on the user.
            HttpManager.request(ApiUrls.EXPRESSION_BANNER,
                    hashMapOf("accid" to LoginHelper.getAccid(context)), true, false, true, object : ApiCallback<List<ExpressionBannerBean>>() {
                override fun onSuccess(result: List<ExpressionBannerBean>?, dataString: String?) {
                    isBannerData = false
                    if (isDetached()) return
                    if (result == null) return
                    // bannerData and bannerDataString keep the unfiltered response, while the
                    // views below only get the filtered copy.
                    bannerData = result
                    bannerDataString = dataString
                    lastIsVip = LoginHelper.isVip().toString()

                    // bannerImages and shownData are built in step so that a click position
                    // indexes the same filtered list. For example, if a non-VIP user gets [A,
                    // qixi, B], the banner shows [A, B], and position 1 opens B.
                    val bannerImages = ArrayList<String>()
                    val shownData = ArrayList<ExpressionBannerBean>()
                    for (data in result) {
                        if (!LoginHelper.isVip() && "qixi" == data.jump_url) continue
                        val url = data.banner_image
                        bannerImages.add(url)
                        shownData.add(data)
                    }

                    // The banner is hidden when filtering leaves no images, for example when a
                    // non-VIP user gets only qixi entries.
                    view?.findViewById<Banner>(R.id.view_banner)?.setVisible(bannerImages.isNotEmpty())
                    view?.findViewById<Banner>(R.id.view_banner)?.setImages(bannerImages)
                    view?.findViewById<Banner>(R.id.view_banner)?.setIndicatorGravity(1)
                    view?.findViewById<Banner>(R.id.view_banner)?.setBannerAnimation(ZoomOutSlideTransformer::class.java)
                    view?.findViewById<Banner>(R.id.view_banner)?.setImageLoader(GlideImageLoader())
                    view?.findViewById<Banner>(R.id.view_banner)?.setOnBannerListener(object : OnBannerClickListener {
                        override fun onBannerClick(position: Int) {
                            // The click is tracked before any check, so it is counted even when
                            // the entry turns out to have nothing to open.
                            EventTracker.getInstance().track("80000046", "page", "click")
                            val ctx = activity ?: return
                            val data = shownData.getOrNull(position)
                            // The choices are tried in order: a cash flag opens the cash page,
                            // then "qixi" opens the event activity, then a non-empty jump_url
                            // opens the web page. A missing or empty jump_url does nothing more.
                            if (data != null && data.jump_cash_onoff) {
                                WebBaseMiYuAct.startCashActivity(ctx, "gjy-banner$position")
                                EventTracker.getInstance().track("80000410", "page", "", "", "$position", "click")
                                return
                            }
                            if ("qixi" == data?.jump_url) {
                                QixiActiveMiYuAct.start(context, "hd-banner")
                                EventTracker.getInstance().track("80000411", "page", "", "", "4", "click")
                                return
                            }
                            if (TextUtils.isEmpty(data?.jump_url)) return
                            WebBaseMiYuAct.startActivity(ctx, data?.jump_url, true)
                            EventTracker.getInstance().track("80000410", "page", "", "", "$position", "click")
                        }
                    }) //设置点击监听器
                    view?.findViewById<Banner>(R.id.view_banner)?.start() //开始
                    view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                }

                // The banner failure only hides the overlay and shows the message. It sets no
                // error layout, and lastIsVip stays unset, so the next onResume tries again.
                override fun onFailure(code: String, message: String) {
                    isBannerData = false
                    view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                    ToastUtils.showToast(message)
                }
            })
        }
    }

    private fun loadRankData() {
        if (isRankData) return

        isRankData = true
        // The rank and tricks sections use the same category endpoint and differ only in
        // category_type, "1" here and "2" in loadTricksData.
        HttpManager.request(ApiUrls.EMOJI_CATEGORY,
                hashMapOf("category_type" to "1"), object : ApiCallback<List<EmojiCategoryBean>>() {
            override fun onSuccess(result: List<EmojiCategoryBean>?, dataString: String?) {
                isRankData = false
                if (isDetached()) return
                if (result == null) return
                // When the body matches the last applied one, the adapter is left untouched, and
                // the overlay and error state are also left as they were.
                if (dataString == rankDataString) return
                rankDataString = dataString

                rankItemAdapter?.setCategories(result)
                view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                view?.findViewById<LinearLayout>(R.id.layout_error_rank)?.setVisible(false)
            }

            // Any failure shows the rank error layout, even if categories from an earlier success
            // are still shown in the pager.
            override fun onFailure(code: String, message: String) {
                isRankData = false
                if (isDetached()) return
                view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                view?.findViewById<LinearLayout>(R.id.layout_error_rank)?.setVisible(true)
                ToastUtils.showToast(message)
            }
        })
    }

    private fun loadTricksData() {
        if (isTricksData) return

        isTricksData = true
        HttpManager.request(ApiUrls.EMOJI_CATEGORY, hashMapOf("category_type" to "2"), object : ApiCallback<List<EmojiCategoryBean>>() {
            override fun onSuccess(result: List<EmojiCategoryBean>?, dataString: String?) {
                isTricksData = false
                if (isDetached()) return
                if (result == null) return
                if (dataString == tricksDataString) return
                tricksDataString = dataString

                // Flattens the theme lists of every non-null category into one list for the tricks
                // pager. For example, categories holding 2 and 3 themes give 5 pages' worth of
                // themes.
                val themes = ArrayList<EmojiCategoryBean.ThemeBean>()
                for (c in result) {
                    if (c != null) themes.addAll(c.theme)
                }
                expressionTricksAdapter?.setThemes(themes)

                view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                view?.findViewById<LinearLayout>(R.id.layout_error_tricks)?.setVisible(false)
            }

            override fun onFailure(code: String, message: String) {
                isTricksData = false
                if (isDetached()) return
                view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                view?.findViewById<LinearLayout>(R.id.layout_error_tricks)?.setVisible(true)
                ToastUtils.showToast(message)
            }
        })
    }


    private fun loadSingleData() {
        if (isSingleData) return

        isSingleData = true
        // Requests the first page of nine ranked emoji, which fills three rows of the grid.
        HttpManager.request(ApiUrls.EMOJI_RANK, hashMapOf("page" to "1", "size" to "9"), object : ApiCallback<EmojiRankBean>() {
            override fun onSuccess(result: EmojiRankBean?, dataString: String?) {
                isSingleData = false
                if (isDetached()) return
                if (result == null) return
                if (dataString == singleDataString) return
                singleDataString = dataString
                refreshSingleAdapter(result.images)

                view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                view?.findViewById<LinearLayout>(R.id.layout_error_single)?.setVisible(false)
            }

            override fun onFailure(code: String, message: String) {
                isSingleData = false
                if (isDetached()) return
                // The error layout and overlay change only when no single data has ever been
                // applied, so a grid that was filled earlier stays on screen after a failed
                // refresh. The toast is shown in either case.
                if (singleDataString.isNullOrEmpty()) {
                    view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.setLoading(false)
                    view?.findViewById<LinearLayout>(R.id.layout_error_single)?.setVisible(true)
                }
                ToastUtils.showToast(message)
            }
        })
    }


    /**
     * Passes the list, which may be null, to the grid adapter. An identical body never reaches
     * this call, because of the string check in the caller.
     */
    private fun refreshSingleAdapter(result: List<EmojiBean>?) {
        expressionSingleItemAdapter?.setData(result)
    }

    override fun onShow() {
        super.onShow()
        // event 34 makes update() reload the rank, tricks and single data
        EventBroadcaster.getInstance().postEvent(34)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The GIF make button only records a tracking event, and the emoji make button does
            // nothing. initViews hides both buttons.
            R.id.iv_gif_make -> if (activity != null) {
                EventTracker.getInstance().track("80000047", "page", "click")
            }
            R.id.iv_emoji_make -> activity
            // The tracking in also() runs whenever activity is non-null, independent of what start
            // returns.
            R.id.tv_rank_more -> activity?.let { ExpressionRankMiYuAct.start(it) }.also { activity?.apply { EventTracker.getInstance().track("80000049", "entry", "click") } }
            R.id.tv_tricks_more -> activity?.let { ExpressionTricksMiYuAct.start(it) }.also { activity?.apply { EventTracker.getInstance().track("80000061", "page", "click") } }
            R.id.tv_single_more -> activity?.let { ExpressionSingleMiYuAct.start(it) }
            // Each reload button hides its section's error layout before asking again. The
            // in-flight flag makes a tap during a pending request a no-op, and a new failure shows
            // the layout again.
            R.id.bt_reload_rank -> {
                view!!.findViewById<LinearLayout>(R.id.layout_error_rank).visibility = View.GONE
                loadRankData()
            }
            R.id.bt_reload_tricks -> {
                view!!.findViewById<LinearLayout>(R.id.layout_error_tricks).visibility = View.GONE
                loadTricksData()
            }
            R.id.bt_reload_single -> {
                view!!.findViewById<LinearLayout>(R.id.layout_error_single).visibility = View.GONE
                loadSingleData()
            }
        }
    }

    /**
     * Ignores null arguments and anything that is not an EventMessage. Type 34 starts all three
     * section loaders together, and each loader still obeys its own in-flight flag.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if (arg == null) return
        val e = arg as? EventMessage ?: return
        if (e.type == 34) {
            loadRankData()
            loadTricksData()
            loadSingleData()
        }
    }

    /**
     * Stops the loading view while the fragment is paused. onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.stop()
    }

    /**
     * Each resume restarts the loading view and calls loadBannerData. That method's flag and VIP
     * check decide whether a request is really sent.
     */
    override fun onResume() {
        super.onResume()

        view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.start()
        loadBannerData()
        // The ad view is loaded and shown only when AppConfig.isShowAd() allows it. Otherwise its
        // visibility is left as the layout set it.
        if (AppConfig.isShowAd()) {
            view?.findViewById<PhraseAdView>(R.id.view_ad)?.loadAd(activity)
            view?.findViewById<PhraseAdView>(R.id.view_ad)?.setVisible(true);
        }
    }

    override fun onDestroyView() {
        // Releases the loading view before the base class's teardown runs.
        view?.findViewById<CommonLoadingView>(R.id.layout_loading)?.release()
        super.onDestroyView()
    }

    /**
     * The broadcaster subscription is removed here rather than in onDestroyView, so update() can
     * still be called while no view exists. Its loaders then reach views only through null-safe
     * lookups.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
