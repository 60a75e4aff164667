/*
 * Shows a three-column grid of emoji ranking images loaded page by page from ApiUrls.EMOJI_RANK,
 * 11 items per request. Pull-to-refresh and the error view's reload button restart at page 1,
 * while adapter load-more and broadcaster event 40 both ask for currentIndex + 1 through the same
 * requestPage path. The isRequest flag and currentIndex are shared by every caller and are updated
 * only in the HTTP callbacks. The activity observes EventBroadcaster from onCreate until
 * onDestroy, and each successful page posts the full adapter list as event 41.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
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
import com.ralberen.keyboard.adapter.ExpressionSingleItemAdapter
import com.ralberen.keyboard.emoji.bean.EmojiRankBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

/**
 * 今日热门表情列表界面
 */

class ExpressionSingleMiYuAct : BaseActivity(), View.OnClickListener, Observer {


    companion object {

        /**
         * Launches the screen with no extras, so every visit starts again from page 1.
         */
        fun start(context: Activity) {
            context.startActivity(Intent(context, ExpressionSingleMiYuAct::class.java))
        }
    }

    /**
     * Set when a request starts and cleared in both callbacks before the destroy check, so a
     * response arriving after the activity is gone still resets it.
     */
    var isRequest = false
    private var errorView: View? = null
    private var loadingView: View? = null
    private var emptyView: View? = null
    /**
     * Last page that loaded successfully; it changes only in onSuccess, so a failed load-more
     * leaves it as it was and the retry asks for the same page again.
     */
    private var currentIndex = 1
    private var expressionAdapter: ExpressionSingleItemAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expression_single)

        setupViews()
        loadInitialData()
        // Registration lasts until onDestroy removes it; until then, event 40 from any poster can
        // trigger requestPage.
        EventBroadcaster.getInstance().addObserver(this)

    }

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }


    private fun setupViews() {
        initActionbar(false, "今日热门")
        findViewById<FrameLayout>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18.0f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        findViewById<View>(R.id.view_top)?.run {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), this)
        }

        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.let {
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    requestPage(1)
                }

            })
        }

        // These three views take turns as the adapter's empty view: loading at start and on
        // reload, empty after a page-1 success and error after a page-1 failure.
        loadingView = LayoutInflater.from(this).inflate(R.layout.layout_common_loading_anim, null)
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_common_empty, null)
        errorView = LayoutInflater.from(this).inflate(R.layout.layout_common_error, null)
        errorView?.run {
            // The reload button's id comes from the imageselector library's R class, and onClick
            // matches that same id.
            findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this@ExpressionSingleMiYuAct)
        }

        expressionAdapter = ExpressionSingleItemAdapter("", this)
        expressionAdapter?.let {
            it.setEnableLoadMore(true)
            it.setLoadMoreView(DefaultLoadMoreView())
            it.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
                // Requests the page after the last one loaded; onSuccess then moves currentIndex to it.
                override fun onLoadMore() {
                    requestPage(currentIndex + 1)
                }

            }, findViewById(R.id.recycler_view))
        }

        // Three columns per row.
        findViewById<RecyclerView>(R.id.recycler_view)?.setLayoutManager(GridLayoutManager(this, 3))
        findViewById<RecyclerView>(R.id.recycler_view)?.setAdapter(expressionAdapter)
        expressionAdapter?.run {
            // The list starts empty, so the loading view shows until the first response replaces
            // it.
            setEmptyView(loadingView)
            isUseEmpty(true)
        }
        EventTracker.getInstance().track("80000245", "entry", "", "", "", "click")
    }

    private fun loadInitialData() {
        requestPage(1)
    }


    override fun onClick(view: View) {
        when (view.id) {
            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                expressionAdapter?.setEmptyView(loadingView)
                expressionAdapter?.isUseEmpty(true)
                requestPage(1)
            }
            R.id.actionbar_right_container -> {
                EventTracker.getInstance().track("80000255", "page", "", "", "", "click")
                ArticleCollectSingleMiYuAct.start(this, 1)
            }
        }
    }


    private fun requestPage(page: Int) {
        // Page 1 always goes through, even while another request is pending; any later page is
        // dropped while isRequest is true, e.g. a load-more for page 3 during a pending page 2
        // returns here.
        if (isRequest && page != 1)
            return

        isRequest = true
        // The page number is sent as a string, with a fixed page size of 11.
        var params = mapOf(
            Pair("page", page.toString()),
            Pair("size", "11")
        )
        HttpManager.request(ApiUrls.EMOJI_RANK, params, object : HttpCallback<EmojiRankBean>() {
            override fun onSuccess(body: EmojiRankBean?) {
                isRequest = false
                if (isDestroy())
                    return
                // For example, once page 2 succeeds, the next load-more or event 40 requests page
                // 3.
                currentIndex = page
                if (page == 1) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
                    // setNewData replaces the whole list, and the empty view becomes emptyView so
                    // a first page with no images shows the empty layout instead of the loading
                    // one.
                    expressionAdapter?.setEmptyView(emptyView)
                    expressionAdapter?.isUseEmpty(true)
                    expressionAdapter?.setNewData(body?.images)

                } else {
                    // Empty views are turned off for appended pages so they never cover the items
                    // already shown.
                    expressionAdapter?.isUseEmpty(false)
                    body?.images?.run {
                        expressionAdapter?.addData(this)
                    }

                }
                // Any non-empty page, even one shorter than 11 items, keeps load-more enabled;
                // only a null or empty page calls loadMoreEnd.
                if ((body?.images?.size ?: 0) > 0) {
                    expressionAdapter?.loadMoreComplete()
                } else {
                    expressionAdapter?.loadMoreEnd()
                }
                // Publish the current list to other observers
                EventBroadcaster.getInstance().postEvent(41, expressionAdapter?.data)
            }

            override fun onFailure(code: String, message: String) {
                // The toast is shown before the destroy check, so it can appear even after the
                // screen has closed.
                ToastUtils.showToast(message)
                isRequest = false
                if (isDestroy())
                    return
                if (page == 1) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
                    // The list is cleared with null so the error view with its reload button
                    // becomes visible.
                    expressionAdapter?.setEmptyView(errorView)
                    expressionAdapter?.isUseEmpty(true)
                    expressionAdapter?.setNewData(null)
                } else {
                    expressionAdapter?.isUseEmpty(false)
                    // The adapter shows its load-more failure state, and currentIndex is unchanged
                    // for the retry.
                    expressionAdapter?.loadMoreFail()
                }
            }

        })
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    /**
     * Any argument that is not an EventMessage is ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg is EventMessage) {
            // Event 40 asks for the next page
            if (arg.type == 40) {
                requestPage(currentIndex + 1)
            }
        }
    }

    public override fun onDestroy() {
        // The close event is tracked before the base class tears down, and the observer is removed
        // afterwards.
        EventTracker.getInstance().track("80000249", "page", "", "", "", "close")
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

}
