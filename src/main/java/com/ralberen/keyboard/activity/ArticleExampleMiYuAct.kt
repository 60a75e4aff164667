/*
 * Shows a paged, pull-to-refresh list of articles fetched from the server, optionally seeded with
 * a list passed in through the launching Intent. onCreate builds the views and adapter, then
 * initData either shows the seeded rows and requests page 2 or requests page 1. Refresh,
 * load-more, reload and the first load all go through loadArticleExampleData, whose callbacks
 * switch the adapter's empty view among the loading, empty and error views and replace or append
 * rows. currentIndex remembers the last page that loaded, and load-more asks for the page after
 * it. On destroy the first 15 rows are posted as event 47 before the observer registration is
 * removed.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleExamplesAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_article_example.*
import java.util.Observable
import java.util.Observer

class ArticleExampleMiYuAct : BaseActivity(),
    View.OnClickListener, Observer {

    /**
     * Rows handed in through the Intent extra; null or empty means the screen starts by fetching
     * page 1.
     */
    private var articleList: ArrayList<ArticleBean>? = null
    private var errorView: View? = null
    private var emptyView: View? = null
    private var articleExamplesAdapter: ArticleExamplesAdapter? = null
    private var loadingView: View? = null
    /**
     * Last page number that loaded successfully; only onSuccess changes it, so a failed load-more
     * asks for the same next page again.
     */
    private var currentIndex: Int = 1

    companion object {
        const val ARTICLE_LIST = "article_list"

        /**
         * The list travels as a Serializable extra; when the argument is omitted the extra holds
         * null and initData falls back to page 1.
         */
        fun start(context: Activity, articleList: ArrayList<ArticleBean>? = null) {
            val intent = Intent(context, ArticleExampleMiYuAct::class.java)
            intent.putExtra(ARTICLE_LIST, articleList)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_example)
        initView()
        initData()
        AppConfig.FeatureFlags.setFlag("szalcp")
        EventBroadcaster.getInstance().addObserver(this)
        EventTracker.getInstance().track("80000249", "page", "", "", "", "show")
    }

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    private fun initView() {
        // The safe cast yields null when the extra is absent or not an ArrayList; element types
        // are not checked.
        articleList = intent.getSerializableExtra(ARTICLE_LIST) as? ArrayList<ArticleBean>
        initActionbar(false, "实战案例")
        ff_top?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18.0f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        setActionBarRightContent("我的收藏", this)
        view_top?.let { ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), it) }
        smart_refresh_layout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadArticleExampleData(1)
            }
        })

        // Each of the three views is inflated once and reused as the adapter's empty view, which
        // the adapter shows only while it has no rows.
        loadingView = LayoutInflater.from(this).inflate(R.layout.layout_common_loading_anim, null)
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_common_empty, null)
        errorView = LayoutInflater.from(this).inflate(R.layout.layout_common_error, null)
        // The reload button inside the error view is handled by onClick.
        errorView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this)
        articleExamplesAdapter = ArticleExamplesAdapter()
        articleExamplesAdapter?.isUseEmpty(true)
        articleExamplesAdapter?.setLoadMoreView(DefaultLoadMoreView())
        articleExamplesAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests the page after the last successful one, e.g. after page 3 loaded this
                // fetches page 4.
                loadArticleExampleData(currentIndex + 1)
            }
        }, recycler_view)
        recycler_view?.layoutManager = LinearLayoutManager(this)
        recycler_view?.adapter = articleExamplesAdapter
        // The loading view stays until the first response swaps in the empty or error view.
        articleExamplesAdapter?.emptyView = loadingView
        articleExamplesAdapter?.setEnableLoadMore(true)
        EventTracker.getInstance().track("80000245", "entry", "", "", "", "click")
    }

    private fun initData() {
        // Seeded rows stand in for page 1, so fetching continues at page 2 while currentIndex
        // stays at its initial 1.
        if (articleList?.isNotEmpty() == true) {
            articleExamplesAdapter?.setNewData(articleList?.toList())
            loadArticleExampleData(2)
        } else {
            loadArticleExampleData(1)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.actionbar_right_container -> {
                EventTracker.getInstance().track("80000255", "page", "", "", "", "click")
                ArticleCollectMiYuAct.start(this, 1)
            }
            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                // Goes back to the loading view and refetches from page 1, as on first entry.
                articleExamplesAdapter?.emptyView = loadingView
                articleExamplesAdapter?.setEnableLoadMore(true)
                loadArticleExampleData(1)
            }
        }
    }


    /**
     * @param page 当前页码
     */
    private fun loadArticleExampleData(page: Int = 1) {
        val initMap = mutableMapOf<String, String>()
        initMap["articleType"] = "1"
        initMap["page"] = page.toString()
        // Page size is fixed at 15, the same count onDestroy posts.
        initMap["pageSize"] = "15"
        HttpManager.request(ApiUrls.ARTICLE_EXAMPLE_URL, initMap, false, true, true, object : HttpCallback<List<ArticleBean>>() {
            override fun onSuccess(data: List<ArticleBean>?) {
                // A response can arrive after the activity is gone; returning early avoids
                // touching its views.
                if (isDestroy) return
                currentIndex = page
                // Page 1 replaces every row and stops the refresh animation; later pages append to
                // the existing rows.
                if (page == 1) {
                    smart_refresh_layout?.finishRefresh()
                    articleExamplesAdapter?.emptyView = emptyView
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    articleExamplesAdapter?.setNewData(data)
                } else {
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    data?.let { articleExamplesAdapter?.addData(it) }
                }
                // Any non-empty page leaves load-more open; only an empty or null page ends it. A
                // final page of 7 items therefore triggers one more request that returns 0 and
                // calls loadMoreEnd.
                if ((data?.size ?: 0) > 0) {
                    articleExamplesAdapter?.loadMoreComplete()
                } else {
                    articleExamplesAdapter?.loadMoreEnd()
                }
            }

            override fun onFailure(code: String, message: String) {
                // The toast is shown before the isDestroy check, so it appears even when the
                // activity is already gone.
                ToastUtils.showToast(message)
                if (isDestroy) return
                if (page == 1) {
                    smart_refresh_layout?.finishRefresh()
                    // A first-page failure clears the rows so the error view with its reload
                    // button shows; a later-page failure keeps the rows and marks load-more as
                    // failed.
                    articleExamplesAdapter?.emptyView = errorView
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    articleExamplesAdapter?.setNewData(null)
                } else {
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    articleExamplesAdapter?.loadMoreFail()
                }
            }
        })
    }

    override fun update(observable: Observable?, o: Any?) {
        if (o != null) {
            // A non-null payload that is not an EventMessage makes this cast throw
            // ClassCastException.
            val eventMessage = o as EventMessage
        }
    }

    override fun onDestroy() {
        // Posts at most the first 15 rows, or null when there is no adapter, before
        // super.onDestroy runs.
        EventBroadcaster.getInstance().postEvent(47, articleExamplesAdapter?.data?.take(15))
        EventTracker.getInstance().track("80000249", "page", "", "", "", "close")
        super.onDestroy()
        // Removing the observer stops broadcasts from reaching this activity after it is
        // destroyed.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }
}
