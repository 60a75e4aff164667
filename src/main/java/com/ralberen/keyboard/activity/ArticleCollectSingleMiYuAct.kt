/*
 * Shows a paged list of the user's collected articles for one article type, fetched from the
 * server 15 at a time. Setup in onCreate builds the title bar, pull-to-refresh, adapter and three
 * placeholder views, then registers with EventBroadcaster. Page 1 is reloaded on every resume, on
 * pull-to-refresh, on the error view's reload button and on broadcast events of type 19. Scrolling
 * to the end requests currentPage + 1. The request callback replaces the list for page 1 and
 * appends for later pages, switching the placeholder to the empty view after an empty first page
 * or to the error view after a failed one.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleCollectAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ArticleCollectSingleMiYuAct : BaseActivity(), View.OnClickListener, Observer {
    /**
     * Read from the intent extra (default 1); it picks the tracking event ids, is sent as the
     * request's articleType parameter and is passed to the adapter.
     */
    private var articleType = 0
    private var errorView: View? = null
    private var emptyView: View? = null
    private var articleCollectAdapter: ArticleCollectAdapter? = null
    private var loadingView: View? = null
    /**
     * Last page that loaded successfully; it changes only in onSuccess, so a failed load-more asks
     * for the same next page again.
     */
    private var currentPage = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_collect1)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
        // Every resume reloads from page 1, which also covers the first display, since initData
        // does nothing.
        requestPage(1)
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    private fun initView() {
        // This has to run before the adapter is built further down, because the adapter is
        // constructed with articleType.
        articleType = intent.getIntExtra(EXTRA_ARTICLE_TYPE, 1)
        if (articleType == 1) {
            EventTracker.getInstance().track(
                "80000246",
                "page",
                "",
                "",
                "",
                "show"
            )
        } else {
            EventTracker.getInstance()
                .track(
                    "80000255",
                    "page",
                    "",
                    "",
                    "",
                    "show"
                )
        }
        initActionbar(false, "我的收藏")
        findViewById<FrameLayout?>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18F)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        // The status-bar padding is applied only when the layout contains view_top, to match the
        // translucent status bar requested by isTranslucentStatusBar.
        if (findViewById<View?>(R.id.view_top) != null) {
            ScreenUtils2.setStatusBarPadding(
                AppUtil.getContext(),
                findViewById<View?>(R.id.view_top)
            )
        }
        findViewById<SmartRefreshLayout?>(R.id.smart_refresh_layout)?.setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    requestPage(1)
                }
            })
        // These views are inflated without a parent and swapped in as the adapter's empty view:
        // loading at first and on reload, empty after a successful first page, and error after a
        // failed one.
        loadingView = LayoutInflater.from(this).inflate(R.layout.layout_common_loading_anim, null)
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_common_empty_and_bt, null)
            .apply {
                this?.findViewById<TextView?>(R.id.tv_empty_message)?.setText("您暂时没有添加案例")
            }.apply {
                // Clicks on the empty view's button go to onClick, which records a click and
                // closes the activity.
                this?.findViewById<TextView?>(R.id.layout_empty_add)?.setOnClickListener(this@ArticleCollectSingleMiYuAct)
            }
        errorView = LayoutInflater.from(this).inflate(R.layout.layout_common_error, null)
            .apply {
                // The reload id comes from the image selector library's R class; onClick matches
                // on the same id.
                this?.findViewById<View?>(com.donkingliang.imageselector.R.id.layout_error_reload)
                    ?.setOnClickListener(this@ArticleCollectSingleMiYuAct)
            }
        // Load-more is enabled with a DefaultLoadMoreView footer; the listener below drives paging
        // through requestPage.
        articleCollectAdapter = ArticleCollectAdapter(articleType).apply {
            this?.setEnableLoadMore(true)
        }.apply { this?.setLoadMoreView(DefaultLoadMoreView()) }
        // load the next page when the list scrolls to its end
        articleCollectAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                requestPage(currentPage + 1)
            }
        }, findViewById<RecyclerView?>(R.id.recycler_view))

        findViewById<RecyclerView?>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView?>(R.id.recycler_view)?.adapter =
            articleCollectAdapter
        // The loading view fills the empty list until the first response replaces it.
        articleCollectAdapter?.setEmptyView(loadingView)
        articleCollectAdapter?.isUseEmpty(true)
    }

    private fun initData() {

    }


    override fun onClick(v: View) {


        when (v.id) {
            R.id.layout_empty_add -> {
                if (articleType == 1) {
                    EventTracker.getInstance()
                        .track(
                            "80000247",
                            "page",
                            "",
                            "",
                            "1",
                            "click"
                        )
                } else {
                    EventTracker.getInstance()
                        .track(
                            "80000256",
                            "page",
                            "",
                            "",
                            "1",
                            "click"
                        )
                }
                // After the type-specific click event is tracked, the activity closes instead of
                // opening anything.
                finish()
            }

            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                // The loading view is shown first, so the user sees progress while page 1 is
                // requested; the response then swaps in the empty or error view.
                articleCollectAdapter?.setEmptyView(loadingView)
                articleCollectAdapter?.isUseEmpty(true)
                requestPage(1)
            }

        }


    }

    private fun requestPage(page: Int) {
        // pageSize is fixed at 15; page and articleType are sent as strings.
        var params = mapOf(
            "articleType" to articleType.toString(),
            "page" to page.toString(),
            "pageSize" to "15"
        )

        HttpManager.request<List<ArticleBean>>(ApiUrls.ARTICLE_COLLECT_LIST,
            params,
            false,
            true,
            true,
            object : HttpCallback<List<ArticleBean>?>() {
                override fun onSuccess(data: List<ArticleBean>?) {
                    // The response can arrive after the activity is gone, so the views are left
                    // alone in that case.
                    if (isDestroy) return
                    // Example: currentPage is 2 and load-more asks for page 3; once that succeeds,
                    // currentPage becomes 3.
                    currentPage = page
                    if (page == 1) {
                        findViewById<SmartRefreshLayout?>(R.id.smart_refresh_layout)?.finishRefresh()
                        // The empty view is set before setNewData, so a null or empty first page
                        // shows the empty message.
                        articleCollectAdapter?.setEmptyView(emptyView)
                        articleCollectAdapter?.isUseEmpty(true)
                        articleCollectAdapter?.setNewData(data)
                    } else {
                        // On later pages the placeholder is turned off, so an empty page cannot
                        // replace the items already shown.
                        articleCollectAdapter?.isUseEmpty(false)
                        if (data != null) {
                            articleCollectAdapter?.addData(data as Collection<ArticleBean>)
                        }
                    }

                    // A non-empty page allows another load-more, and an empty or null page ends
                    // paging. A short page of, say, 7 items therefore leads to one more request,
                    // and paging ends when that one comes back empty.
                    if ((data?.size ?: 0) > 0) {
                        articleCollectAdapter?.loadMoreComplete()
                    } else {
                        articleCollectAdapter?.loadMoreEnd()
                    }
                }

                override fun onFailure(code: String, msg: String) {
                    // The toast is shown before the isDestroy check, so it appears even when the
                    // activity is already gone.
                    ToastUtils.show(msg)
                    if (isDestroy) return
                    if (page == 1) {
                        findViewById<SmartRefreshLayout?>(R.id.smart_refresh_layout)?.finishRefresh()
                        articleCollectAdapter?.setEmptyView(errorView)
                        articleCollectAdapter?.isUseEmpty(true)
                        // Clearing the list lets the error view, with its reload button, take the
                        // screen.
                        articleCollectAdapter?.setNewData(null as List<ArticleBean>?)
                    } else {
                        articleCollectAdapter?.isUseEmpty(false)
                        // loadMoreFail lets the user retry; since currentPage did not change, the
                        // retry asks for the same page.
                        articleCollectAdapter?.loadMoreFail()
                    }
                }

            }
        )
    }

    /**
     * Broadcasts come through java.util.Observable. Only EventMessage objects of type 19 trigger a
     * reload, and only while the activity is alive; all others are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg is EventMessage && !isDestroy) {
            if (arg.type == 19) {
                requestPage(1)
            }
        }


    }

    override fun onDestroy() {
        // A close event is tracked with a type-specific id before teardown.
        if (articleType == 1) {
            EventTracker.getInstance()
                .track(
                    "80000247",
                    "page",
                    "",
                    "",
                    "2",
                    "close"
                )
        } else {
            EventTracker.getInstance()
                .track(
                    "80000257",
                    "page",
                    "",
                    "",
                    "2",
                    "close"
                )
        }

        super.onDestroy()
        // Removing the observer stops the broadcaster from holding this activity and from calling
        // update after it is destroyed.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun isDarkModel(): Boolean {
        return true;
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true;
    }


    companion object {
        const val EXTRA_ARTICLE_TYPE = "ARTICLE_TYPE"

        /**
         * The type goes in as an intent extra that initView reads; callers that leave it out get
         * type 1.
         */
        fun start(context: Activity, articleType: Int) {
            val intent = Intent(context, ArticleCollectSingleMiYuAct::class.java)
            intent.putExtra(EXTRA_ARTICLE_TYPE, articleType)
            context.startActivity(intent)
        }
    }

}
