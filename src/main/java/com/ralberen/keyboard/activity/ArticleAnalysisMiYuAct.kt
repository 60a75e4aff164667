/*
 * A screen that shows a paged list of articles fetched from the network, with pull-to-refresh and
 * load-more on scroll. Setup in onCreate builds the views and adapter, then requests page 1
 * through loadArticles. Its callbacks either replace or append the adapter data and pick the
 * loading, empty or error state view. currentIndex is the state shared between the refresh,
 * load-more and reload paths: it holds the last page that loaded successfully. The screen
 * registers with the shared EventBroadcaster while alive and posts the loaded articles to it when
 * destroyed.
 */
package com.ralberen.keyboard.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleAnalysisAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.constants.FeatureFlags
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils

import java.util.Observable
import java.util.Observer

class ArticleAnalysisMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    private var articleList: ArrayList<ArticleBean>? = null

    private var viewError: View? = null

    private var viewEmpty: View? = null

    private var viewLoading: View? = null

    private var articleAnalysisAdapter: ArticleAnalysisAdapter? = null

    /**
     * Last page loaded successfully; load-more asks for currentIndex + 1, so a failed page is
     * requested again on the next attempt.
     */
    private var currentIndex: Int = 1

    companion object {
        const val ARTICLE_LIST = "article_list"

        /**
         * The list goes into the intent as a Serializable extra, and initView reads it back under
         * the same ARTICLE_LIST key; a null list leaves articleList null after the safe cast.
         */
        fun start(context: Activity, articleList: ArrayList<ArticleBean>? = null) {
            val intent = Intent(context, ArticleAnalysisMiYuAct::class.java)
            intent.putExtra(ARTICLE_LIST, articleList)
            context.startActivity(intent)
        }
    }


    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_analysis)
        initView()
        initData()
        FeatureFlags.recordEvent("szalcp")
        // Registration is undone in onDestroy, so update is called only between these two points.
        EventBroadcaster.getInstance().addObserver(this)

        //统计页面数据
        EventTracker.getInstance()
            .track(
                "80000258",
                "page",
                "",
                "",
                "",
                "show"
            )

    }

    /**
     * Glide image requests for this activity run only while it is in the foreground and are paused
     * in onPause.
     */
    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    @SuppressLint("ResourceAsColor")
    private fun initView() {
        articleList = intent.getSerializableExtra(ARTICLE_LIST) as? ArrayList<ArticleBean>
        initActionbar(false, "案例分析")
        findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        setActionBarRightContent("我的收藏", this)
        findViewById<View>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it)
        }
        // Pulling to refresh always restarts from page 1; the success or failure callback calls
        // finishRefresh for that page.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadArticles(1)
            }
        })
        // The three state views are inflated without a parent so the adapter can swap them in as
        // its empty view.
        viewLoading = LayoutInflater.from(this).inflate(R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(this).inflate(R.layout.layout_common_empty, null)
        viewError = LayoutInflater.from(this).inflate(R.layout.layout_common_error, null)
        viewError?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)

        articleAnalysisAdapter = ArticleAnalysisAdapter()
        articleAnalysisAdapter?.isUseEmpty(true)
        articleAnalysisAdapter?.setLoadMoreView(DefaultLoadMoreView())
        // The listener is bound to the recycler view so the adapter can trigger it when the list
        // end is reached.
        articleAnalysisAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadArticles(currentIndex + 1)
            }
        }, findViewById(R.id.recycler_view))
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@ArticleAnalysisMiYuAct)
        }
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            adapter = articleAnalysisAdapter
        }
        // The loading view shows until the first response, when it is swapped for the empty or
        // error view.
        articleAnalysisAdapter?.setEmptyView(viewLoading)
        articleAnalysisAdapter?.setEnableLoadMore(true)
    }

    private fun initData() {
        loadArticles(1)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.actionbar_right_container -> {
                // Opens the collection screen with the value 2, which matches the articleType sent
                // in loadArticles.
                ArticleCollectMiYuAct.start(this, 2)
            }
            R.id.layout_error_reload -> {
                // Reload shows the loading state again before requesting page 1, so an error view
                // is not left on screen while the retry runs.
                articleAnalysisAdapter?.setEmptyView(viewLoading)
                articleAnalysisAdapter?.setEnableLoadMore(true)
                loadArticles(1)
            }

        }
    }

    private fun loadArticles(pageNum: Int) {
        // Page size is fixed at 15. End of list is detected only by an empty page, not a short
        // one. A page of 15 items calls loadMoreComplete, and a later page with 0 items calls
        // loadMoreEnd.
        val params = mapOf("articleType" to "2", "page" to "$pageNum", "pageSize" to "15")
        HttpManager.request(ApiUrls.ARTICLE_EXAMPLE_LIST,
            params,
            false,
            true,
            true,
            object : HttpCallback<List<ArticleBean>>() {
                override fun onSuccess(data: List<ArticleBean>?) {
                    // A response can arrive after the activity is destroyed; touching the views
                    // then is skipped.
                    if (isDestroy) {
                        return
                    }
                    currentIndex = pageNum
                    // Page 1 replaces all data and switches the empty view to viewEmpty, so an
                    // empty first page shows the empty state; later pages are appended.
                    if (pageNum == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
                        articleAnalysisAdapter?.setEmptyView(viewEmpty)
                        articleAnalysisAdapter?.setEnableLoadMore(true)
                        articleAnalysisAdapter?.setNewData(data)
                    } else {
                        articleAnalysisAdapter?.setEnableLoadMore(true)
                        // A null later page adds nothing but still counts as size 0 below, ending
                        // load-more.
                        data?.let {
                            articleAnalysisAdapter?.addData(it)
                        }
                    }
                    if ((data?.size ?: 0) > 0) {
                        articleAnalysisAdapter?.loadMoreComplete()
                    } else {
                        articleAnalysisAdapter?.loadMoreEnd()
                    }
                }

                override fun onFailure(code: String, message: String) {
                    // The toast is shown before the isDestroy check, so it also appears after the
                    // screen is gone.
                    ToastUtils.showToast(message)
                    if (isDestroy) {
                        return
                    }
                    // A failed first page clears the list and shows viewError, whose reload button
                    // calls onClick. A failed later page keeps the loaded items and marks
                    // load-more as failed.
                    if (pageNum == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
                        articleAnalysisAdapter?.setEmptyView(viewError)
                        articleAnalysisAdapter?.setEnableLoadMore(true)
                        articleAnalysisAdapter?.setNewData(null)
                    } else {
                        articleAnalysisAdapter?.setEnableLoadMore(true)
                        articleAnalysisAdapter?.loadMoreFail()
                    }
                }
            })
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    /**
     * The argument is cast to EventMessage when present, which throws if another type is posted;
     * no other action is taken.
     */
    override fun update(observable: Observable?, o: Any?) {
        if (o != null) {
            o as EventMessage
        }
    }

    /**
     * take(15) posts at most the first 15 adapter items, fewer if fewer are loaded, or null if the
     * adapter was never created.
     */
    override fun onDestroy() {
        // hand the first 15 loaded articles to the observers
        EventBroadcaster.getInstance().postEvent(48, articleAnalysisAdapter?.data?.take(15))
        //统计页面数据
        EventTracker.getInstance()
            .track(
                "80000258",
                "page",
                "",
                "",
                "",
                "click"
            )
        super.onDestroy()
        // Observer removal comes after super.onDestroy; the event posted above is sent while this
        // activity is still registered.
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
