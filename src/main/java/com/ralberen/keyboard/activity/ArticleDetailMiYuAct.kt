/*
 * Shows one article of one of two types, with its content blocks in a RecyclerView, and puts a
 * membership overlay over it for non-VIP users. The ArticleBean from the intent fills the header
 * at once. getDetailData then replaces currentArticleBean and the adapter data, and updateUserData
 * uses phraseSearchNumberBean to pick which overlay variant to show. The quota comes from local
 * FeatureFlags counters when isShowAd is on, and from the server otherwise; reportSearchNumber and
 * showAd change it and then call updateUserData again. Previous/next, collect and EventBroadcaster
 * events all go back through these same methods, and view lookups go through the getView cache.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RewardVideoListener
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.bean.PopupGoodsBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleDetailAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.bean.ArticleDetailBean
import com.ralberen.keyboard.bean.PhraseSearchNumberBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.dialog.SuperVipDialog
import com.ralberen.keyboard.dialog.SuperVipReceiveResultDialog
import com.ralberen.shadow.advert.AdLauncher
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.AppUtil
import java.io.Serializable
import java.util.Observable
import java.util.Observer

/**
 * 文章详情
 * <p> packageName com.ralberen.keyboard.activity
 */
class ArticleDetailMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Last detail response that loaded successfully; it supplies the current requestId and the
     * prev/next ids. It stays null until the first load succeeds, and the empty and error views
     * test it for that.
     */
    private var currentArticleBean: ArticleDetailBean? = null
    /**
     * Read from the intent with a default of 1. The value 1 picks one set of tracking ids, labels,
     * colors and ad placement, and any other value picks the second set; updateUserData also
     * compares it with 2.
     */
    private var articleType = 0 // 文章类型
    private var articleBean: ArticleBean? = null
    /**
     * Guards addCollect so that a second tap is ignored while one collect request is in flight;
     * both callbacks reset it.
     */
    private var isRequestAddCollect = false
    /**
     * Id of the article unlocked in ad mode during this visit. Every successful detail load clears
     * it, so a newly loaded article never inherits the unlock.
     */
    private var currentFreeArticleId: String? = null
    private var hideMyCollect = false // 隐藏 我的收藏 按钮

    private var articleDetailAdapter: ArticleDetailAdapter? = null
    /**
     * Read once in initView for parentTagId. It decides whether the quota is counted locally
     * through FeatureFlags or fetched and reported through the server.
     */
    private var isShowAd = false
    /**
     * In-flight guard for showAd. It is cleared in onAdError and on a verified onAdClose.
     */
    private var isShowVideoVip = false

    /**
     * Quota state. While it is null, updateUserData returns early for non-VIP users and leaves the
     * overlay as it was. getDetailData requests it only when it is still null.
     */
    private var phraseSearchNumberBean: PhraseSearchNumberBean? = null

    // 加载中 错误等提示页
    private var viewEmpty: View? = null
    private var viewError: View? = null
    private var viewLoading: View? = null

    /**
     * Id of the detail request in flight, or "" when idle. getDetailData compares against it so
     * the same id is not requested twice at once.
     */
    private var isRequestGetDetail: String? = ""
    /**
     * Key passed to every FeatureFlags call, chosen by articleType in initView.
     */
    private var parentTagId = ""

    // View缓存
    private var viewHashMap: HashMap<Int, View?>? = null

    /**
     * 是否需要使用深色文字，图标
     */
    override fun isDarkModel(): Boolean {
        return true
    }

    /**
     * 页面展示时，是否占据状态栏
     */
    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    /**
     * initView must run before initData because it reads articleType and articleBean from the
     * intent, and initData uses both. Registering as an observer lets update() refresh the overlay
     * when events arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
        if (articleType == 1) {
            EventTracker.getInstance().track("80000254", "page", "", "", "", "show")
        } else {
            EventTracker.getInstance().track("80000263", "page", "", "", "", "show")
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes image loads that onPause paused.
        Glide.with(this).resumeRequests()
        // 后台切前台刷新
        currentArticleBean?.detail?.requestId?.let {
            // On the first resume currentArticleBean is still null, so only initData's request
            // runs. Later resumes re-fetch the current id, and the duplicate guard in
            // getDetailData drops this call if that id is already in flight.
            getDetailData(articleType.toString(), it)
        }
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    /**
     * 初始化试图
     */
    private fun initView() {
        // A missing or mistyped extra gives null. The header then stays empty and initData sends
        // no request.
        articleBean = intent.getSerializableExtra(ARTICLE_BEAN) as? ArticleBean
        articleType = intent.getIntExtra(ARTICLE_TYPE, 1)
        AppConfig.FeatureFlags.recordPage(if (articleType == 1) "szalcp" else "alfxcp")
        parentTagId = if (articleType == 1) "key_article_example_parent_id" else "key_article_analysis_parent_id"
        isShowAd = AppConfig.FeatureFlags.isEnabled(parentTagId)
        hideMyCollect = intent.getBooleanExtra(MY_COLLECT_HIDE, false)
        val title = if (articleType == 1) "实战案例" else "案例分析"
        initActionbar(false, title)
        getView<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        if (!hideMyCollect) {
            setActionBarRightContent("我的收藏", this)
        }
        setActionbarBottomLineVisible(View.GONE)
        if (getView<View>(R.id.view_top) != null) ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), getView<View>(R.id.view_top))
        viewLoading = findViewById(R.id.layout_loading)
        // These two views are looked up by raw numeric ids rather than R constants.
        viewEmpty = findViewById(2131297826)
        viewError = findViewById(2131297829)
        findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)
        getView<TextView>(R.id.tv_previous)?.setOnClickListener(this)
        getView<TextView>(R.id.tv_next)?.setOnClickListener(this)
        getView<TextView>(R.id.tv_collect)?.setOnClickListener(this)
        getView<FrameLayout>(R.id.view_vip_bg)?.setOnClickListener(this)
        getView<TextView>(R.id.tv_vip)?.setOnClickListener(this)
        getView<TextView>(R.id.tv_vip_newcomers_left)?.setOnClickListener(this)
        getView<Button>(R.id.tv_vip_newcomers_right)?.setOnClickListener(this)
        getView<TextView>(R.id.tv_free)?.setOnClickListener(this)
        // The adapter starts empty. updateUserData reads its data size to decide whether the
        // overlay is shown.
        articleDetailAdapter = ArticleDetailAdapter()
        getView<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(this)
        getView<RecyclerView>(R.id.recycler_view)?.adapter = articleDetailAdapter
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Fills the header from the list item at once, so the title shows before the network
        // result. The loading view stays up until the request returns.
        setDetailData(articleBean)
        viewLoading?.let { ViewUtils.setVisible(it, true) }
        viewEmpty?.let { ViewUtils.setVisible(it, false) }
        viewError?.let { ViewUtils.setVisible(it, false) }
        articleBean?.requestId?.let {
            getDetailData(articleType.toString(), it)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // 我的收藏
            R.id.actionbar_right_container -> {
                // Opens the collection list only when checkLogin passes.
                if (LoginHelper.checkLogin(this)) ArticleCollectMiYuAct.start(this, articleType)
            }
            // 重新请求
            R.id.layout_error_reload -> {
                viewLoading?.let { ViewUtils.setVisible(it, true) }
                viewEmpty?.let { ViewUtils.setVisible(it, false) }
                viewError?.let { ViewUtils.setVisible(it, false) }
                // Retries the article that last loaded; if none has loaded yet, it retries the id
                // the page was opened with.
                val bean = currentArticleBean
                if (bean != null) {
                    bean.detail?.requestId?.let { id -> getDetailData(articleType.toString(), id) }
                } else {
                    articleBean?.requestId?.let { id ->
                        getDetailData(articleType.toString(), id)
                    }
                }
            }
            // 收藏
            R.id.tv_collect -> if (LoginHelper.checkLogin(this)) {
                // Only toggles when a detail has loaded, because the id comes from
                // currentArticleBean.
                currentArticleBean?.detail?.requestId?.let { addCollect(it) }
            }
            // 查看全文
            R.id.tv_free -> {
                if (articleType == 1) {
                    EventTracker.getInstance().track("80000254", "page", "", "", "1", "click")
                } else {
                    EventTracker.getInstance().track("80000263", "page", "", "", "1", "click")
                }
                // Hides the overlay at once, before the quota report returns. reportSearchNumber
                // then records this id as viewed, so the next updateUserData keeps the overlay
                // hidden.
                getView<FrameLayout>(R.id.view_vip_bg)?.let { ViewUtils.setVisible(it, false) }
                reportSearchNumber(currentArticleBean?.detail?.requestId)
            }
            // 下一页
            R.id.tv_next -> {
                val id = currentArticleBean?.detail?.requestId
                if (articleType == 1) {
                    EventTracker.getInstance().track("80000252", "page", "", id, "", "click")
                } else {
                    EventTracker.getInstance().track("80000261", "page", "", id, "", "click")
                }
                // A null or blank id shows a toast and ends the click. The returned response then
                // drives the page, and currentArticleBean is replaced only on success.
                if (currentArticleBean?.nextArticleId.isNullOrBlank()) {
                    ToastUtils.show("没有下一篇了哦")
                    return
                }
                currentArticleBean?.nextArticleId?.let { getDetailData(articleType.toString(), it) }
            }
            // 上一页
            R.id.tv_previous -> {
                val id = currentArticleBean?.detail?.requestId
                if (articleType == 1) {
                    EventTracker.getInstance().track("80000251", "page", "", id, "", "click")
                } else {
                    EventTracker.getInstance().track("80000260", "page", "", id, "", "click")
                }
                // Mirrors the next-page check for the first article.
                if (currentArticleBean?.prevArticleId.isNullOrBlank()) {
                    ToastUtils.show("这是第一篇哦")
                    return
                }
                currentArticleBean?.prevArticleId?.let { getDetailData(articleType.toString(), it) }
            }
            // 开通svip
            R.id.tv_vip, R.id.tv_vip_newcomers_left -> {
                if (articleType == 1) {
                    EventTracker.getInstance().track("80000254", "page", "", "", "2", "click")
                    WebBaseMiYuAct.start(this, "SZALXQ")
                } else {
                    EventTracker.getInstance().track("80000263", "page", "", "", "2", "click")
                    WebBaseMiYuAct.start(this, "ALFXXQ")
                }
            }
            // 免费试用
            R.id.tv_vip_newcomers_right -> {
                if (articleType == 1) {
                    EventTracker.getInstance().track("80000254", "page", "", "", "3", "click")
                } else {
                    EventTracker.getInstance().track("80000263", "page", "", "", "3", "click")
                }
                // The free-trial button plays a reward video when ad mode is on; otherwise it
                // opens the membership dialog with a key chosen by articleType.
                if (isShowAd) {
                    showAd()
                } else {
                    val s = if (articleType == 1) "SZALMFSY" else "ALFXMFSY"
                    SuperVipDialog.show(this, s)
                }
            }
        }
    }

    /**
     * Called both with the intent bean and with the detail from the response. A null argument
     * skips the header but still runs updateUserData, so the overlay is re-evaluated after every
     * load.
     */
    private fun setDetailData(articleBean: ArticleBean?) {
        articleBean?.let {
            getView<TextView>(R.id.tv_title)?.text = it.title
            getView<TextView>(R.id.tv_chat)?.text = it.tags
            // Type 1 shows a heat value on a red tag. Other types show the publish date on a green
            // tag instead. Each branch hides the view the other one uses.
            if (articleType == 1) {
                getView<TextView>(R.id.tv_chat)?.setBackgroundResource(R.drawable.shape_article_red_bt)
                getView<TextView>(R.id.tv_chat)?.setTextColor(resources.getColor(R.color.color_FF5D91))
                getView<TextView>(R.id.tv_hot)?.let { view -> ViewUtils.setVisible(view, true) }
                getView<TextView>(R.id.tv_time)?.let { view -> ViewUtils.setVisible(view, false) }
                getView<TextView>(R.id.tv_hot)?.text = it.heatValue.toString()
            } else {
                getView<TextView>(R.id.tv_chat)?.setBackgroundResource(R.drawable.shape_article_green_bt)
                getView<TextView>(R.id.tv_chat)?.setTextColor(resources.getColor(R.color.color_common_btn))
                getView<TextView>(R.id.tv_hot)?.let { view -> ViewUtils.setVisible(view, false) }
                getView<TextView>(R.id.tv_time)?.let { view -> ViewUtils.setVisible(view, true) }
                getView<TextView>(R.id.tv_time)?.text = DateUtils.format(it.publishTime, "yyyy-MM-dd")
            }
            // Selected means already collected. addCollect flips this same flag.
            getView<TextView>(R.id.tv_collect)?.isSelected = it.collection
        }
        updateUserData()
    }

    /**
     * type is articleType as a string, and id is the requestId. The prev/next buttons, reload and
     * onResume all reuse this method.
     */
    private fun getDetailData(type: String, id: String) {
        // 同一篇文章正在请求时不重复请求
        if (id == isRequestGetDetail) return
        // Set before the request and cleared in both callbacks, before the destroyed check, so a
        // request finishing after teardown cannot leave the guard stuck.
        isRequestGetDetail = id
        val params: MutableMap<String, String> = mutableMapOf("articleType" to type, "requestId" to id)
        // The collect type is sent only when the page was opened with the hide flag set.
        if (hideMyCollect) params["collectType"] = articleType.toString()
        HttpManager.request(ApiUrls.DETAIL, params, false, true, true,
                object : HttpCallback<ArticleDetailBean>() {
                    override fun onSuccess(t: ArticleDetailBean?) {
                        isRequestGetDetail = ""
                        if (isDestroy) return
                        t?.let {
                            currentFreeArticleId = null
                            currentArticleBean = t
                            articleDetailAdapter?.setNewData(t.detail?.multiContents)
                            // Selection marks whether a neighbour exists. It uses isEmpty, while
                            // the click handlers test isNullOrBlank.
                            getView<TextView>(R.id.tv_previous)?.isSelected = !TextUtils.isEmpty(t.prevArticleId)
                            getView<TextView>(R.id.tv_next)?.isSelected = !TextUtils.isEmpty(t.nextArticleId)
                            // Stops any fling and jumps to the top, so a newly loaded article
                            // opens at its first block.
                            getView<RecyclerView>(R.id.recycler_view)?.stopScroll()
                            (getView<RecyclerView>(R.id.recycler_view)?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                        }
                        viewLoading?.let { ViewUtils.setVisible(it, false) }
                        viewError?.let { ViewUtils.setVisible(it, false) }
                        // The empty view shows only if no article has ever loaded, for example
                        // when the first response body is null.
                        viewEmpty?.let { ViewUtils.setVisible(it, currentArticleBean == null) }
                        setDetailData(t?.detail)
                        // The quota is fetched once per activity; later article loads reuse it
                        // through updateUserData.
                        if (phraseSearchNumberBean == null) getSearchNumber()
                    }

                    override fun onFailure(code: String, message: String) {
                        isRequestGetDetail = ""
                        // The toast is shown even if the activity has been destroyed; the view
                        // updates are skipped.
                        ToastUtils.show(message)
                        if (isDestroy) return
                        viewLoading?.let { ViewUtils.setVisible(it, false) }
                        // The error view is shown only when nothing has loaded yet, so a failed
                        // page change leaves the current article on screen.
                        viewError?.let { ViewUtils.setVisible(it, currentArticleBean == null) }
                        viewEmpty?.let { ViewUtils.setVisible(it, false) }
                    }
                })
    }

    /**
     * The response body is ignored. Success toggles the local selected state, so the UI assumes
     * each call switches the collected status.
     */
    private fun addCollect(id: String) {
        if (isRequestAddCollect) return
        isRequestAddCollect = true
        val params: MutableMap<String, String> = mutableMapOf("requestId" to id)
        HttpManager.request(ApiUrls.COLLECT, params, false, true, true,
                object : HttpCallback<String>() {
                    override fun onSuccess(t: String?) {
                        isRequestAddCollect = false
                        if (isDestroy) return
                        getView<TextView>(R.id.tv_collect)?.isSelected = getView<TextView>(R.id.tv_collect)?.isSelected == false
                        ToastUtils.show(if (getView<TextView>(R.id.tv_collect)?.isSelected == true) "收藏成功" else "取消收藏成功")
                        val requestId = currentArticleBean?.detail?.requestId
                        // Action is "3" when the article became collected and "4" when it was
                        // uncollected.
                        val action = if (getView<TextView>(R.id.tv_collect)?.isSelected == true) "3" else "4"
                        if (articleType == 1) {
                            EventTracker.getInstance().track("80000253", "page", "", requestId, action, "click")
                        } else {
                            EventTracker.getInstance().track("80000262", "page", "", requestId, action, "click")
                        }
                    }

                    override fun onFailure(code: String, message: String) {
                        isRequestAddCollect = false
                        ToastUtils.show(message)
                    }
                })
    }

    /**
     * 更新会员UI
     */
    private fun updateUserData() {
        // isVisible means the adapter holds content. Where the overlay is not forced on, it is
        // shown only when the adapter is empty.
        val size = articleDetailAdapter?.data?.size ?: 0
        val isVisible = size > 0
        val requestId = currentArticleBean?.detail?.requestId
        // VIP users, and pages with no loaded requestId, skip the gate and go to the final line.
        if (!LoginHelper.isVip() && requestId != null && requestId.isNotEmpty()) {
            if (phraseSearchNumberBean == null) return
            val processString = CacheHelper.getProcessString(AppUtil.getAppContext(), "Business_article_detail_number_overrun", "")
            // The cache holds ids separated by commas, each followed by a comma, so "a1,b2,"
            // splits to [a1, b2, ""]. The empty entry never matches because requestId is non-empty
            // here.
            val reportedIds = processString?.split(",")
            // 已查看过或已解锁的文章不再遮挡
            if ((requestId.isNotBlank() && reportedIds != null && reportedIds.contains(requestId) && !isShowAd)
                    || (isShowAd && (AppConfig.FeatureFlags.isUnlocked(parentTagId, requestId) || requestId == currentFreeArticleId))) {
                getView<FrameLayout>(R.id.view_vip_bg)?.let { ViewUtils.setVisible(it, !isVisible) }
                return
            }
            val currentSearchNum = phraseSearchNumberBean?.current_search_num ?: 0
            val searchNum = phraseSearchNumberBean?.search_num ?: 0
            // Example: search_num 5 and current_search_num 3 give freeNum 2, so the button reads
            // "(2/5)". In ad mode current_search_num is set to getSearchNum minus getUsed, so with
            // 5 and 2 used, current is 3 and freeNum is 2.
            val freeNum = searchNum - currentSearchNum
            if (phraseSearchNumberBean != null && freeNum > 0) {
                getView<FrameLayout>(R.id.view_vip)?.let { ViewUtils.setVisible(it, false) }
                getView<ConstraintLayout>(R.id.view_vip_newcomers)?.let { ViewUtils.setVisible(it, false) }
                getView<FrameLayout>(R.id.view_free)?.let { ViewUtils.setVisible(it, true) }
                getView<TextView>(R.id.tv_free_text)?.text = "非超级会员可免费查看${searchNum}篇文章"
                getView<TextView>(R.id.tv_free)?.text = "查看全文($freeNum/$searchNum)"
            } else {
                val popupGoods: PopupGoodsBean? = UserManager.getPopupGoods()
                // The newcomer layout shows when the matching popup switch is "1", the user is
                // new, and the article type matches. Ad mode alone also selects it, with the video
                // label on its button.
                val showPracticalCase = popupGoods?.practical_case_onoff == "1" && UserManager.isNewUser() && articleType == 1
                val showCaseAnalysis = UserManager.getPopupGoods()?.case_analysis_onoff == "1" && UserManager.isNewUser() && articleType == 2
                if (!isShowAd && !showPracticalCase && !showCaseAnalysis) {
                    getView<FrameLayout>(R.id.view_vip)?.let { ViewUtils.setVisible(it, true) }
                    getView<ConstraintLayout>(R.id.view_vip_newcomers)?.let { ViewUtils.setVisible(it, false) }
                    getView<FrameLayout>(R.id.view_free)?.let { ViewUtils.setVisible(it, false) }
                } else {
                    getView<FrameLayout>(R.id.view_vip)?.let { ViewUtils.setVisible(it, false) }
                    getView<ConstraintLayout>(R.id.view_vip_newcomers)?.let { ViewUtils.setVisible(it, true) }
                    getView<FrameLayout>(R.id.view_free)?.let { ViewUtils.setVisible(it, false) }
                    getView<Button>(R.id.tv_vip_newcomers_right)?.text = if (isShowAd) "看视频免费解锁" else "新人专享权益"
                }
            }
            // Any gated path that gets here forces the overlay visible, whatever the adapter
            // content.
            getView<FrameLayout>(R.id.view_vip_bg)?.let { ViewUtils.setVisible(it, true) }
            return
        }
        getView<FrameLayout>(R.id.view_vip_bg)?.let { ViewUtils.setVisible(it, !isVisible) }
    }

    /**
     * 获取初始数字参数
     */
    fun getSearchNumber() {
        // VIP users never get a quota bean, so updateUserData keeps returning early at its null
        // check for them.
        if (LoginHelper.isVip()) return
        if (isShowAd) {
            // Ad mode builds the quota locally from FeatureFlags counters and refreshes at once,
            // with no network call.
            phraseSearchNumberBean = PhraseSearchNumberBean()
            phraseSearchNumberBean?.search_num = AppConfig.FeatureFlags.getSearchNum(parentTagId)
            phraseSearchNumberBean?.current_search_num = AppConfig.FeatureFlags.getSearchNum(parentTagId) - AppConfig.FeatureFlags.getUsed(parentTagId)
            updateUserData()
        } else {
            // Server mode fetches the quota. A null body or a failure leaves
            // phraseSearchNumberBean as it was, so the gate stays undecided.
            HttpManager.request(ApiUrls.SEARCH_NUMBER, mapOf("report_action" to "1"), object : HttpCallback<PhraseSearchNumberBean>() {
                override fun onSuccess(t: PhraseSearchNumberBean?) {
                    if (isDestroy || t == null) return
                    phraseSearchNumberBean = t
                    updateUserData()
                }

                override fun onFailure(code: String?, message: String?) {
                    if (isDestroy) return
                }
            })
        }
    }

    /**
     * Spends one free view on the given article. It does nothing for VIP users or a null or empty
     * id.
     */
    private fun reportSearchNumber(id: String?) {
        if (LoginHelper.isVip() || id.isNullOrEmpty()) {
            return
        }
        if (isShowAd) {
            // Marks this id in FeatureFlags before rebuilding the quota, so the refreshed counters
            // include this use and isUnlocked can see it.
            AppConfig.FeatureFlags.setFlag(parentTagId, id)
            phraseSearchNumberBean = PhraseSearchNumberBean()
            phraseSearchNumberBean?.search_num = AppConfig.FeatureFlags.getSearchNum(parentTagId)
            phraseSearchNumberBean?.current_search_num = AppConfig.FeatureFlags.getSearchNum(parentTagId) - AppConfig.FeatureFlags.getUsed(parentTagId)
            // Also unlocks the current article by id for the rest of this load, until
            // getDetailData clears it.
            currentFreeArticleId = id
            updateUserData()
        } else {
            val processString = CacheHelper.getProcessString(AppUtil.getAppContext(), "Business_article_detail_number_overrun", "")
            // The id is appended before the report request is sent, so the article counts as
            // viewed locally even if the request fails.
            CacheHelper.putProcessString(AppUtil.getAppContext(), "Business_article_detail_number_overrun", processString + id + ",")
            HttpManager.request(ApiUrls.REPORT, mapOf("report_action" to "1"), object : HttpCallback<PhraseSearchNumberBean>() {
                override fun onSuccess(t: PhraseSearchNumberBean?) {
                    if (isDestroy || t == null) return
                    phraseSearchNumberBean = t
                    updateUserData()
                }

                override fun onFailure(code: String?, message: String?) {
                    if (isDestroy) return
                }
            })
        }
    }

    /**
     * Plays a reward video that grants article quota through FeatureFlags.markSuccess. Any
     * exception thrown while starting it is caught and printed; the isShowVideoVip flag set before
     * the throw is not reset in that path.
     */
    fun showAd() {
        try {
            val act = this
            // This stops a second reward video from starting while one is pending. The flag is
            // reset on a verified completion and in onAdError.
            if (isShowVideoVip) return
            isShowVideoVip = true
            // The loading dialog is dismissed in onAdShow or onAdError.
            act.showDialog()
            EventTracker.getInstance().track("80000356", "page", "", "", if (articleType == 1) "3" else "4", "click")
            val placementId = if (articleType == 1) "szaljlsp" else "alfxjlsp"
            AdLauncher.showRewardVideoWithCallback(act, "rewardvideonormal", placementId,
                    object : RewardVideoListener {
                        override fun onAdClose(isVerified: Boolean) {
                            EventTracker.getInstance().track("80000356", "page", "", "", if (articleType == 1) "3" else "4", "close")
                            // An unverified close is treated as an error: the guard is reset and
                            // the retry dialog is shown.
                            if (!isVerified) {
                                onAdError(null)
                                return
                            }
                            isShowVideoVip = false
                            if (LoginHelper.isLogin(act)) {
                                // The grant is recorded before the destroyed check.
                                // getSearchNumber then rebuilds the quota and refreshes the
                                // overlay.
                                AppConfig.FeatureFlags.markSuccess(parentTagId)
                                if (AppUtil.isActivityDestroyed(act)) return
                                act.getSearchNumber()
                                EventTracker.getInstance().track("80000357", "page", "", "", if (articleType == 1) "3" else "4", "show")
                                SuperVipReceiveResultDialog.Builder(act).create(false)
                                        .setText("领取成功", "获得${AppConfig.FeatureFlags.getSearchNum(parentTagId)}篇文章权益", "我知道了")
                                        .show()
                            } else {
                                // A verified view without login shows a failure dialog. Its retry
                                // first requires checkLogin, then restarts the video and closes
                                // the dialog.
                                if (AppUtil.isActivityDestroyed(act)) return
                                SuperVipReceiveResultDialog.Builder(act).create(true).setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                                        .setOnCallFailListener(object : SuperVipReceiveResultDialog.OnCallFailListener {
                                            override fun onCall(builder: SuperVipReceiveResultDialog.Builder?) {
                                                if (LoginHelper.checkLogin(act)) {
                                                    act.showAd()
                                                    builder?.dismiss()
                                                }
                                            }
                                        }).show()
                            }
                        }

                        override fun onAdError(msg: String?) {
                            isShowVideoVip = false
                            if (AppUtil.isActivityDestroyed(act)) return
                            dismissDialog()
                            SuperVipReceiveResultDialog.Builder(act).create(true)
                                    .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                                    .setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener {
                                        override fun onCall() {
                                            // The retry calls showAd again, which is allowed
                                            // because the guard was reset above.
                                            act.showAd()
                                        }
                                    }).show()
                        }

                        override fun onAdShow() {
                            // The show event is tracked even if the activity is gone; only the
                            // dialog dismissal is skipped.
                            EventTracker.getInstance().track("80000356", "page", "", "", if (articleType == 1) "3" else "4", "show")
                            if (AppUtil.isActivityDestroyed(act)) return
                            dismissDialog()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 收到对应事件时刷新会员UI
     */
    override fun update(observable: Observable?, any: Any?) {
        if (any is EventMessage) {
            // Only EventMessage objects of type 19 trigger a refresh, and not after destruction.
            if (!isDestroy && any.type == 19) {
                updateUserData()
            }
        }
    }

    override fun onDestroy() {
        // Sends two close events for each article type.
        if (articleType == 1) {
            EventTracker.getInstance().track("80000250", "page", "", "", "1", "close")
        } else {
            EventTracker.getInstance().track("80000259", "page", "", "", "1", "close")
        }
        if (articleType == 1) {
            EventTracker.getInstance().track("80000254", "page", "", "", "", "close")
        } else {
            EventTracker.getInstance().track("80000263", "page", "", "", "", "close")
        }
        super.onDestroy()
        // Removes this activity from the broadcaster so update() is not called after destruction.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    /**
     * 清除View缓存
     */
    fun clearViewCache() {
        // Forces the next getView calls to look up views again with findViewById.
        viewHashMap?.clear()
    }

    /**
     * 获取view
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T? {
        // The map is created lazily on first use.
        if (viewHashMap == null) {
            viewHashMap = HashMap()
        }
        var view: View? = viewHashMap!![id]
        // A null result is stored but still counts as missing, so ids absent from the layout are
        // looked up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewHashMap!![id] = view
        }
        // The cast is unchecked. A wrong type parameter fails only where the caller uses the
        // result as that type.
        return view as T?
    }

    companion object {
        const val ARTICLE_BEAN = "ARTICLE_BEAN"
        const val ARTICLE_TYPE = "ARTICLE_TYPE"
        const val MY_COLLECT_HIDE = "MY_COLLECT_HIDE"

        /**
         * articleType defaults to 1. itemBean may be null, in which case the page shows loading
         * and sends no detail request.
         */
        fun start(context: Activity, articleType: Int = 1, itemBean: ArticleBean?, hideMyCollect: Boolean = false) {
            val intent = Intent(context, ArticleDetailMiYuAct::class.java)
            intent.putExtra(ARTICLE_BEAN, itemBean as Serializable?)
            intent.putExtra(ARTICLE_TYPE, articleType)
            intent.putExtra(MY_COLLECT_HIDE, hideMyCollect)
            context.startActivity(intent)
        }
    }
}
