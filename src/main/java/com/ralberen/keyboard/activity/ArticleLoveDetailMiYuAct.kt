/*
 * Shows one article's contents in a paged reader and decides whether a paywall overlay covers
 * them. The Intent's ArticleLoveDetailBean fills the header first. getDetailData then loads the
 * contents by id on every resume and on previous/next taps. refreshVipState sets the overlay from
 * four inputs: VIP status, a per-tag free-read quota, a locally cached list of unlocked ids, and
 * whether video unlock is on. The quota comes from the server in one mode and from local
 * FeatureFlags counters in the other. showAd and RewardVideoCallback add free reads by rewarded
 * video. The activity observes EventBroadcaster from onCreate to onDestroy.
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
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RewardVideoListener
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleDetailAdapter
import com.ralberen.keyboard.bean.ArticleLoveDetailBean
import com.ralberen.keyboard.bean.ArticleNumberBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.dialog.SuperVipDialog
import com.ralberen.keyboard.dialog.SuperVipReceiveResultDialog
import com.ralberen.shadow.advert.AdLauncher
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import java.util.Observable
import java.util.Observer

/**
 * 恋爱宝典详情
 */
class ArticleLoveDetailMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * These three placeholders are mutually exclusive. initData shows loading first, and each
     * request callback decides which one stays visible.
     */
    private var viewError: View? = null
    private var viewEmpty: View? = null
    private var viewLoading: View? = null

    /**
     * Read from the launching Intent. It hides the "我的收藏" action bar entry and makes the detail
     * request send type "1" instead of "0".
     */
    private var hideMyCollect = false

    /**
     * Read with getOrNull(parentTagId), so -1 or any id above 5 skips tracking. Index 0 yields an
     * empty string, which is still passed to track.
     */
    var from = listOf("", "80000315", "80000317", "80000319", "80000321", "80000323")
    /**
     * Indexed the same way as from; the chosen entry is passed to WebBaseMiYuAct when either VIP
     * button is tapped.
     */
    var logId = listOf("", "DSQ", "ZQQ", "LAQ", "SLQ", "HHQ")

    //是否展示广告
    private var isShowAd = false
    //是否支持-查看广告得权益
    private var isShowVideoVip = false
    private var articleDetailAdapter: ArticleDetailAdapter? = null
    /**
     * Starts as the Intent's bean and is replaced only by a non-null detail response, so the
     * previous/next ids always come from the last successful load.
     */
    private var currentArticleBean: ArticleLoveDetailBean? = null
    // 可免费看的文章id
    private var currentFreeArticleId: String? = null
    /**
     * Free-read quota. While it is null, refreshVipState returns early for non-VIP articles and
     * leaves the overlay unchanged. getDetailData fetches it only while it is null.
     */
    private var phraseSearchNumberBean: ArticleNumberBean? = null

    /**
     * Set while a collect or cancel request is pending so a second tap is ignored; both callbacks
     * clear it.
     */
    private var isRequestAddCollect = false
    /**
     * Id of the detail request in flight; a callback resets it to empty.
     */
    private var lastRequestedArticleId = ""
    /**
     * Parsed from the bean's parent_tag_id. It is -1 when that is missing or not numeric, and it
     * keys both the tracking lists and the FeatureFlags calls.
     */
    private var parentTagId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_love_detail)
        // initView must come first, because it reads the Intent bean and finds the views that
        // initData and the tracking call below rely on.
        initView()
        initData()
        AppConfig.FeatureFlags.recordVisit("laxjcp")
        EventBroadcaster.getInstance().addObserver(this)
        from.getOrNull(parentTagId)?.let {
            EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "", "show")
        }
    }

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
        // onCreate sends no request, so this call performs the first content load. Later resumes
        // reload the same id, so the overlay reflects changes made in other screens.
        currentArticleBean?.article_id?.let { getDetailData(it) }
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    private fun initView() {
        // The Intent bean is the only seed. If it is absent, no article id exists and no detail
        // request is ever made.
        currentArticleBean = intent.getSerializableExtra(ARTICLE_BEAN) as? ArticleLoveDetailBean
        parentTagId = currentArticleBean?.parent_tag_id?.toIntOrNull() ?: -1
        // Chooses between the two quota modes used throughout: local counters with video unlock,
        // or server counters plus the cached id list.
        isShowVideoVip = AppConfig.FeatureFlags.isVideoVipEnabled(parentTagId.toString())
        hideMyCollect = intent.getBooleanExtra(MY_COLLECT_HIDE, false)
        initActionbar(false, "恋爱百科")
        findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        if (!hideMyCollect) {
            setActionBarRightContent("我的收藏", this@ArticleLoveDetailMiYuAct)
        }
        setActionbarBottomLineVisible(View.GONE)

        // The status bar is translucent, so the top view is padded by its height.
        findViewById<View>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it)
        }

        viewLoading = findViewById(R.id.fillLayoutLoading)
        viewEmpty = findViewById(R.id.fillLayoutEmpty)
        viewError = findViewById(R.id.fillLayoutError)
        findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_previous)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_collect)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.view_vip_bg)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_vip)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_vip_newcomers_left)?.setOnClickListener(this)
        findViewById<Button>(R.id.tv_vip_newcomers_right)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_free)?.setOnClickListener(this)

        articleDetailAdapter = ArticleDetailAdapter()
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = articleDetailAdapter
    }

    private fun initData() {
        // Header text from the Intent bean appears at once while the list stays empty behind the
        // loading view.
        setDetailData(currentArticleBean)
        viewLoading?.setVisible(true)
        viewEmpty?.setVisible(false)
        viewError?.setVisible(false)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // This container only gets a listener when hideMyCollect is false.
            R.id.actionbar_right_container -> {
                if (LoginHelper.checkLogin(this)) {
                    ArticleCollectMiYuAct.start(this, 4)
                }
            }

            R.id.layout_error_reload -> {
                viewLoading?.setVisible(true)
                viewEmpty?.setVisible(false)
                viewError?.setVisible(false)
                currentArticleBean?.article_id?.let { getDetailData(it) }
            }

            R.id.tv_next -> {
                from.getOrNull(parentTagId)?.let {
                    EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "2", "click")
                }
                // A blank next id only shows a toast; otherwise the next article replaces the
                // current one through getDetailData.
                if (currentArticleBean?.next_article_id.isNullOrBlank()) {
                    ToastUtils.show("没有下一篇了哦")
                    return
                }
                currentArticleBean?.next_article_id?.let { getDetailData(it) }
            }

            R.id.tv_previous -> {
                from.getOrNull(parentTagId)?.let {
                    EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "1", "click")
                }
                if (currentArticleBean?.prev_article_id.isNullOrBlank()) {
                    ToastUtils.show("这是第一篇哦")
                    return
                }
                currentArticleBean?.prev_article_id?.let { getDetailData(it) }
            }

            R.id.tv_free -> {
                from.getOrNull(parentTagId)?.let {
                    EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "5", "click")
                }
                // Hides the overlay at once, then spends one free read for this article.
                // reportSearchNumber redraws the gate with the new quota.
                findViewById<FrameLayout>(R.id.view_vip_bg)?.setVisible(false)
                currentArticleBean?.article_id.let {
                    reportSearchNumber(it, currentArticleBean?.tag_id)
                }
            }

            R.id.tv_vip, R.id.tv_vip_newcomers_left -> {
                from.getOrNull(parentTagId)?.let {
                    EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "6", "click")
                }
                logId.getOrNull(parentTagId)?.let { WebBaseMiYuAct.start(this, it) }
            }

            R.id.tv_vip_newcomers_right -> {
                from.getOrNull(parentTagId)?.let {
                    EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "7", "click")
                }
                // In video mode this button launches a rewarded video; otherwise it opens the VIP
                // purchase dialog.
                if (isShowVideoVip) {
                    showAd()
                    return
                }
                SuperVipDialog.show(this, "LABKMFSY")
            }

            R.id.tv_collect -> {
                if (LoginHelper.checkLogin(this)) {
                    currentArticleBean?.article_id?.let { addCollect(it) }
                }
            }

            else -> {}
        }
    }

    private fun setDetailData(itemBean: ArticleLoveDetailBean?) {
        // With null, the header keeps its old text and only the gate is recomputed.
        if (itemBean != null) {
            findViewById<TextView>(R.id.tv_title)?.text = itemBean.title
            findViewById<TextView>(R.id.tv_chat)?.text = itemBean.tag_name
            findViewById<TextView>(R.id.tv_hot)?.text = itemBean.hotness
            // The bean sends is_collect as a string; only "1" marks the article as collected.
            findViewById<TextView>(R.id.tv_collect)?.isSelected = itemBean?.is_collect == "1"
        }
        refreshVipState()
    }

    private fun getDetailData(articleId: String) {
        // 防重复操作
        if (articleId == lastRequestedArticleId) return
        // Example: tapping next twice before a response sends one request. Ids A, then B, then A
        // still send three, because only the last id is remembered.
        lastRequestedArticleId = articleId
        val params: MutableMap<String, String> = mutableMapOf("article_id" to articleId, "type" to if (hideMyCollect)"1" else "0")
        HttpManager.request(ApiUrls.ARTICLE_DETAIL, params, object : HttpCallback<ArticleLoveDetailBean>() {
            override fun onSuccess(data: ArticleLoveDetailBean?) {
                // The guard is reset before the isDestroy check, so a late callback never leaves
                // it set.
                lastRequestedArticleId = ""
                if (isDestroy) return
                if (data != null) {
                    // A video-mode article unlocked through tv_free stays unlocked only until
                    // another article loads, unless FeatureFlags lists it as free.
                    currentFreeArticleId = null
                    currentArticleBean = data
                    articleDetailAdapter?.setNewData(data.contents)
                    // The selected state of the previous and next buttons shows whether a
                    // neighbouring article exists.
                    findViewById<TextView>(R.id.tv_previous)?.isSelected = !TextUtils.isEmpty(data.prev_article_id)
                    findViewById<TextView>(R.id.tv_next)?.isSelected = !TextUtils.isEmpty(data.next_article_id)
                    // Stops any fling, then jumps to the first item, so a new article opens at its
                    // top.
                    findViewById<RecyclerView>(R.id.recycler_view)?.stopScroll()
                    (findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
                viewLoading?.setVisible(false)
                viewError?.setVisible(false)
                // The empty view appears only if no article was ever loaded; a null response keeps
                // an earlier article on screen.
                viewEmpty?.setVisible(currentArticleBean == null)
                setDetailData(data)
                // The quota is fetched once, after the first detail response, and stays cached for
                // the rest of the activity.
                if (phraseSearchNumberBean == null) {
                    getSearchNumber()
                }
            }

            override fun onFailure(code: String, message: String) {
                lastRequestedArticleId = ""
                ToastUtils.show(message)
                if (isDestroy) return
                viewLoading?.setVisible(false)
                // The error view appears only when nothing has loaded yet; otherwise the toast is
                // the only sign of failure.
                viewError?.setVisible(currentArticleBean == null)
                viewEmpty?.setVisible(false)
            }
        })
    }
    private fun addCollect(id: String) {
        // 防重复操作
        if (isRequestAddCollect) return
        isRequestAddCollect = true

        // Add or cancel is chosen from the button's current selected state, not from the bean's
        // is_collect.
        val isCollect = findViewById<TextView>(R.id.tv_collect)?.isSelected == true
        val url: String = if (isCollect) ApiUrls.COLLECT_CANCEL else ApiUrls.COLLECT_ADD
        val params: MutableMap<String, String> = mutableMapOf("article_id" to id)
        HttpManager.request(url, params, object : HttpCallback<String>() {
            override fun onSuccess(data: String?) {
                isRequestAddCollect = false
                if (isDestroy) return
                // The state flips locally after success, with no reload. The toast and the tracked
                // code ("3" for added, "4" for removed) read the flipped state.
                findViewById<TextView>(R.id.tv_collect)?.let {
                    it.isSelected = !it.isSelected
                }
                ToastUtils.show(if (findViewById<TextView>(R.id.tv_collect)?.isSelected == true) "收藏成功" else "取消收藏成功")
                from.getOrNull(parentTagId)?.let {
                    EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, if (findViewById<TextView>(R.id.tv_collect)?.isSelected == true) "3" else "4", "click")
                }
            }

            override fun onFailure(code: String, message: String) {
                isRequestAddCollect = false
                ToastUtils.show(message)
                if (isDestroy) return
            }
        })
    }

    private fun refreshVipState() {
        // Outcomes: VIP or no article id shows the overlay only over an empty list. An unknown
        // quota leaves everything as it is. An unlocked article behaves like VIP. Otherwise one of
        // three panels is shown under a visible overlay.
        val hasData = (articleDetailAdapter?.data?.size ?: 0) > 0
        val articleId = currentArticleBean?.article_id
        // vip
        if (LoginHelper.isVip()) {
        } else if (articleId.isNullOrEmpty()) {
            //没有articleId
        } else if (phraseSearchNumberBean == null) {
            //没有初始化数据
            return
        } else {
            // 已使用免费次数的文章缓存
            val cacheString = CacheHelper.getProcessString(AppUtil.getAppContext(), "Business_article_detail_number_overrun" + currentArticleBean?.tag_id, "")
            // The cached value is comma-terminated, such as "12,34,". Splitting it leaves a
            // trailing empty element, which a non-blank id never matches.
            val cacheList = cacheString?.split(",")
            // && binds tighter than ||, so there are two separate alternatives. One is non-video
            // mode with the id in the cached list. The other is video mode with the id marked free
            // by FeatureFlags or just unlocked in this screen.
            if (!articleId.isNullOrBlank() && cacheList != null && cacheList.contains(articleId) && !isShowVideoVip || isShowVideoVip && (AppConfig.FeatureFlags.isFreeArticle(parentTagId.toString(), articleId) || articleId == currentFreeArticleId)) {
                findViewById<FrameLayout>(R.id.view_vip_bg)?.setVisible(!hasData)
                return
            }
            val usedNum = phraseSearchNumberBean?.used_num ?: 0
            val totalNum = phraseSearchNumberBean?.total_num ?: 0
            // Example: total 3 and used 1 give freeNum 2, so the free panel reads "查看全文(2/3)".
            // Used 3 gives 0, which leads to a locked panel.
            val freeNum = totalNum - usedNum
            if (phraseSearchNumberBean == null || freeNum <= 0) {
                // The plain VIP panel appears only outside video mode, when the newcomer switch is
                // not "1" or the user is not new. Otherwise the newcomer panel shows, with its
                // right button text depending on the mode.
                if (!isShowVideoVip && (UserManager.getPopupGoods()?.love_encyclopedia_onoff != "1" || !UserManager.isNewUser())) {
                    findViewById<FrameLayout>(R.id.view_vip)?.setVisible(true)
                    findViewById<ConstraintLayout>(R.id.view_vip_newcomers)?.setVisible(false)
                    findViewById<FrameLayout>(R.id.view_free)?.setVisible(false)
                } else {
                    findViewById<FrameLayout>(R.id.view_vip)?.setVisible(false)
                    findViewById<ConstraintLayout>(R.id.view_vip_newcomers)?.setVisible(true)
                    findViewById<FrameLayout>(R.id.view_free)?.setVisible(false)
                    findViewById<Button>(R.id.tv_vip_newcomers_right)?.text = if (isShowVideoVip) "看视频免费解锁" else "新人专享权益"
                }
            } else {
                findViewById<FrameLayout>(R.id.view_vip)?.setVisible(false)
                findViewById<ConstraintLayout>(R.id.view_vip_newcomers)?.setVisible(false)
                findViewById<FrameLayout>(R.id.view_free)?.setVisible(true)
                findViewById<TextView>(R.id.tv_free_text)?.text = "非超级会员可免费查看${totalNum}篇文章"
                findViewById<TextView>(R.id.tv_free)?.text = "查看全文(${freeNum}/${totalNum})"
            }
            // In every quota case the overlay is shown, even if the list is still empty.
            findViewById<FrameLayout>(R.id.view_vip_bg)?.setVisible(true)
            return
        }
        // For VIP users or when there is no article id, the overlay only covers an empty list.
        findViewById<FrameLayout>(R.id.view_vip_bg)?.setVisible(!hasData)
    }

    fun getSearchNumber() {
        // VIP users never get a quota, so refreshVipState takes its VIP branch for them.
        if (LoginHelper.isVip()) return
        if (isShowVideoVip) {
            phraseSearchNumberBean = ArticleNumberBean()
            phraseSearchNumberBean?.total_num = AppConfig.FeatureFlags.getTotalFreeNum(parentTagId.toString())
            // Example: total 5 and getUsedFreeNum 2 give used_num 3. refreshVipState then computes
            // freeNum as 5 - 3 = 2, so getUsedFreeNum's value becomes the count shown as
            // remaining.
            phraseSearchNumberBean?.used_num = AppConfig.FeatureFlags.getTotalFreeNum(parentTagId.toString()) - AppConfig.FeatureFlags.getUsedFreeNum(parentTagId.toString())
            refreshVipState()
            return
        }
        // Server mode queries by tag_id, sending an empty string when it is missing. On failure
        // the quota stays as it was, so the gate is not redrawn.
        val params: MutableMap<String, String> = mutableMapOf("tag_id" to (currentArticleBean?.tag_id ?: ""))
        HttpManager.request(ApiUrls.ARTICLE_NUMBER_QUERY, params, object : HttpCallback<ArticleNumberBean>() {
            override fun onSuccess(data: ArticleNumberBean?) {
                if (isDestroy) return
                data?.let {
                    phraseSearchNumberBean = data
                    refreshVipState()
                }
            }

            override fun onFailure(code: String?, message: String?) {
                if (isDestroy) return
            }
        })
    }

    private fun reportSearchNumber(articleId: String?, tagId: String?) {
        if (LoginHelper.isVip()) return
        if (articleId.isNullOrEmpty()) {
            return
        }
        // Video mode records the read locally, rebuilds the quota as getSearchNumber does, and
        // remembers the id so refreshVipState treats it as unlocked.
        if (isShowVideoVip) {
            AppConfig.FeatureFlags.recordFreeArticle(parentTagId.toString(), articleId)
            phraseSearchNumberBean = ArticleNumberBean()
            phraseSearchNumberBean?.total_num = AppConfig.FeatureFlags.getTotalFreeNum(parentTagId.toString())
            phraseSearchNumberBean?.used_num = AppConfig.FeatureFlags.getTotalFreeNum(parentTagId.toString()) - AppConfig.FeatureFlags.getUsedFreeNum(parentTagId.toString())
            currentFreeArticleId = articleId
            refreshVipState()
            return
        }
        val cacheString = CacheHelper.getProcessString(AppUtil.getAppContext(), "Business_article_detail_number_overrun" + currentArticleBean?.tag_id, "")
        // The id and a comma are appended to the per-tag list before the server call, so the
        // article stays unlocked on later visits even if the report fails. Example: "" becomes
        // "12,", then "12,34,". Ids are not de-duplicated.
        CacheHelper.putProcessString(AppUtil.getAppContext(), "Business_article_detail_number_overrun" + currentArticleBean?.tag_id, "$cacheString$articleId,")

        val params: MutableMap<String, String> = mutableMapOf("tag_id" to (tagId ?: ""))
        HttpManager.request(ApiUrls.ARTICLE_NUMBER_REPORT, params, object : HttpCallback<ArticleNumberBean>() {
            // The server's response carries the updated counts, which replace the quota and redraw
            // the gate.
            override fun onSuccess(data: ArticleNumberBean?) {
                if (isDestroy) return
                data?.let {
                    phraseSearchNumberBean = data
                    refreshVipState()
                }
            }

            override fun onFailure(code: String?, message: String?) {
                if (isDestroy) return
            }
        })
    }

    fun showAd() {
        try {
            // Blocks a second launch while a video is pending. Only a successful completion,
            // onError or a failed launch clears the flag.
            if (isShowAd) {
                return
            }
            isShowAd = true
            // A progress dialog stays up until onAdShow or onAdError dismisses it.
            showDialog()
            EventTracker.getInstance().track("80000356", "page", "", "", "2", "click")
            AdLauncher.showRewardVideoWithCallback(
                this,
                "rewardvideonormal",
                "laxjjlsp",
                RewardVideoCallback(this@ArticleLoveDetailMiYuAct, this)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // A launch that throws releases the guard and the dialog here, because no callback
            // will run.
            isShowAd = false
            dismissDialog()
        }
    }

    /**
     * A static nested class that reaches the activity only through its two references. A
     * successful close grants a free read to logged-in users; every other ending offers a retry
     * dialog.
     */
    class RewardVideoCallback internal constructor(private val outer: ArticleLoveDetailMiYuAct, private val activity: ArticleLoveDetailMiYuAct): RewardVideoListener {
        override fun onAdShow() {
            EventTracker.getInstance().track("80000356", "page", "", "", "2", "show")
            // The show event is tracked even if the activity is gone; only the dialog call needs a
            // live activity.
            if (AppUtil.isActivityDestroyed(activity)) return
            outer.dismissDialog()
        }

        override fun onAdClose(success: Boolean) {

            EventTracker.getInstance().track("80000356", "page", "", "", "2", "close")
            if (success) {
                activity.isShowAd = false
                if (LoginHelper.isLogin(activity)) {
                    // The counter is raised before the destroyed check, so the reward is kept even
                    // if the screen closed. getSearchNumber then rebuilds the local quota and
                    // redraws.
                    AppConfig.FeatureFlags.increaseFreeNum(activity.parentTagId.toString())
                    if (AppUtil.isActivityDestroyed(activity)) return
                    activity.getSearchNumber()
                    EventTracker.getInstance().track("80000357", "page", "", "", "2", "show")
                    SuperVipReceiveResultDialog.Builder(outer)
                        .create(false)
                        .setText("领取成功", "获得${AppConfig.FeatureFlags.getTotalFreeNum(activity.parentTagId.toString())}篇文章权益", "我知道了")
                        .show()
                } else {
                    // A guest is shown a retry dialog. It starts another video only after
                    // checkLogin succeeds and then closes itself.
                    if (AppUtil.isActivityDestroyed(activity)) return
                    SuperVipReceiveResultDialog.Builder(activity)
                        .create(true)
                        .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                        .setOnCallFailListener(object : SuperVipReceiveResultDialog.OnCallFailListener {
                            override fun onCall(dialog: SuperVipReceiveResultDialog.Builder?) {
                                if (LoginHelper.checkLogin(activity)) {
                                    activity.showAd()
                                    dialog?.dismiss()
                                }
                            }
                        })
                        .show()
                }
            } else {
                // Closing without success is handled exactly like a load error.
                this.onAdError(null)
            }
        }

        override fun onAdError(msg: String?) {
            // The guard is cleared before the destroyed check, so a later showAd can run even
            // after this activity is gone.
            activity.isShowAd = false
            if (AppUtil.isActivityDestroyed(activity)) return
            outer.dismissDialog()
            SuperVipReceiveResultDialog.Builder(outer)
                .create(true)
                .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                .setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener {
                    override fun onCall() {
                        activity.showAd()
                    }
                })
                .show()
        }
    }

    override fun update(observable: Observable?, data: Any?) {
        if (data is EventMessage) {
            // Only type 19 messages recompute the gate; all other types are ignored.
            if (!isDestroy && data.type == 19) {
                refreshVipState()
            }
        }
    }

    override fun onDestroy() {
        // The close event is tracked before super.onDestroy, while the bean is still readable; the
        // observer is removed afterwards.
        from.getOrNull(parentTagId)?.let {
            EventTracker.getInstance().track(it, "page", currentArticleBean?.tag_id, currentArticleBean?.article_id, "", "close")
        }
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }


    companion object {
        const val ARTICLE_BEAN = "ARTICLE_BEAN"
        const val MY_COLLECT_HIDE = "MY_COLLECT_HIDE"
        /**
         * Puts the bean and the collection flag in the Intent under the keys initView reads back;
         * hideMyCollect defaults to false.
         */
        fun start(context: Activity, itemBean: ArticleLoveDetailBean?, hideMyCollect: Boolean = false) {
            val intent = Intent(context, ArticleLoveDetailMiYuAct::class.java)
            intent.putExtra(ARTICLE_BEAN, itemBean)
            intent.putExtra(MY_COLLECT_HIDE, hideMyCollect)
            context.startActivity(intent)
        }
    }


    /**
     * Because the status bar is translucent, initView pads view_top by the status bar height.
     */
    override fun isTranslucentStatusBar() = true

    override fun isDarkModel() = true
}
