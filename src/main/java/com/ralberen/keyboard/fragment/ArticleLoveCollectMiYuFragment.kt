/*
 * Shows a paged list fetched from ApiUrls.ARTICLE_LOVE_COLLECT_LIST in a pull-to-refresh
 * RecyclerView, 15 items per request. initView builds the adapter and three state views (loading,
 * empty, error), then initData requests page 1. Each response either replaces the list (page 1,
 * from first load, refresh or reload) or appends to it (later pages via load-more), and the
 * adapter's empty view is switched to match the outcome. The fragment registers with
 * EventBroadcaster in onViewCreated and unregisters in onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.adapter.ArticleLoveAdapter
import com.ralberen.keyboard.bean.ArticleLoveBean
import com.ralberen.keyboard.bean.ArticleLoveDetailBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ArticleLoveCollectMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    companion object {
        fun newInstance(): ArticleLoveCollectMiYuFragment {
            val fragment = ArticleLoveCollectMiYuFragment()
            return fragment
        }
    }

    private var articleLoveBean: ArticleLoveBean? = null
    private var articleLoveAdapter: ArticleLoveAdapter? = null
    private var viewEmpty: View? = null
    private var viewError: View? = null
    private var viewLoading: View? = null
    /**
     * Last page that loaded successfully. It starts at 1 and changes only in onSuccess, so a
     * failed load-more asks for the same next page again. For example, after pages 1 and 2 load it
     * is 2, and load-more requests 3.
     */
    private var currentIndex = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_article_love_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initData()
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

    private fun initView() {
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadData(1)
            }
        })

        // The state views are inflated once with no parent and swapped in as the adapter's empty
        // view. The empty view's button and the error view's reload button both send clicks to
        // onClick.
        viewLoading = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_and_bt, null)
        viewEmpty?.findViewById<TextView>(R.id.layout_empty_title)?.text = "您还没有收藏恋爱百科哦~"
        viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.text = "去看看"
        viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.setOnClickListener(this)
        viewError = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        viewError?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)

        articleLoveAdapter = ArticleLoveAdapter()
        articleLoveAdapter?.setEnableLoadMore(true)
        articleLoveAdapter?.setLoadMoreView(DefaultLoadMoreView())

        // Load-more always asks for the page after currentIndex, not a separately tracked counter.
        articleLoveAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadData(currentIndex + 1)
            }
        }, view?.findViewById<RecyclerView>(R.id.recycler_view))

        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(activity)

        articleLoveAdapter?.isFirstOnly(true)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = articleLoveAdapter
        // The loading view fills the empty list until the first response replaces it with
        // viewEmpty or viewError.
        articleLoveAdapter?.setEmptyView(viewLoading)
        articleLoveAdapter?.isUseEmpty(true)
    }

    private fun initData() {
        loadData(1)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_error_reload -> {
                // Showing the loading view again before refetching page 1 replaces the error view
                // while the request runs.
                articleLoveAdapter?.setEmptyView(viewLoading)
                articleLoveAdapter?.isUseEmpty(true)
                loadData(1)
            }
            R.id.layout_empty_add -> {
                // Starts the settings activity with fixed arguments, then finishes the host
                // activity, so this screen does not stay on the back stack.
                activity?.let {
                    SettingMiYuAct.startDirectSettingActivity(it, 13, 0, -1, "")
                }
                activity?.finish()
            }
        }
    }

    /**
     * index 1 is treated as a full reload and larger values as an append. Both paths share the
     * same request and differ only in how the callback updates the adapter.
     */
    private fun loadData(index: Int) {
        val params = mapOf("page" to index.toString(),
                "size" to "15")

        HttpManager.request(ApiUrls.ARTICLE_LOVE_COLLECT_LIST, params, object : HttpCallback<ArticleLoveBean>() {

            override fun onSuccess(bean: ArticleLoveBean?) {
                // Responses arriving after the fragment is detached are dropped before touching
                // views or adapter state.
                if (isDetached) {
                    return
                }
                articleLoveBean = bean
                val list: List<ArticleLoveDetailBean>? = bean?.list
                currentIndex = index
                if (index == 1) {
                    val smartRefreshLayout = this@ArticleLoveCollectMiYuFragment.view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                    smartRefreshLayout?.finishRefresh()
                    // Setting viewEmpty before setNewData means a null or empty first page shows
                    // the empty message instead of the loading animation.
                    articleLoveAdapter?.setEmptyView(viewEmpty)
                    articleLoveAdapter?.isUseEmpty(true)
                    articleLoveAdapter?.setNewData(list)
                } else {
                    // The empty view is turned off for appended pages, so an empty later page
                    // cannot replace existing rows with it.
                    articleLoveAdapter?.isUseEmpty(false)
                    if (list != null) {
                        articleLoveAdapter?.addData(list)
                    }
                }
                // Paging stops only when a page returns zero items or a null list (loadMoreEnd). A
                // page with, say, 7 items still calls loadMoreComplete, so one more request for
                // the following page can happen.
                val size = list?.size ?: 0
                if (size > 0) {
                    articleLoveAdapter?.loadMoreComplete()
                } else {
                    articleLoveAdapter?.loadMoreEnd()
                }
            }

            override fun onFailure(code: String, message: String) {
                // The toast is shown before the detached check, so the message appears even when
                // the rest of the handling is skipped.
                ToastUtils.showToast(message)
                if (isDetached) {
                    return
                }
                // A failed first page clears the data and shows viewError, whose reload button
                // calls onClick. A failed later page keeps the rows and marks load-more as failed.
                if (index == 1) {
                    val smartRefreshLayout = this@ArticleLoveCollectMiYuFragment.view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                    smartRefreshLayout?.finishRefresh()
                    articleLoveAdapter?.setEmptyView(viewError)
                    articleLoveAdapter?.isUseEmpty(true)
                    articleLoveAdapter?.setNewData(null)
                } else {
                    articleLoveAdapter?.isUseEmpty(false)
                    articleLoveAdapter?.loadMoreFail()
                }
            }
        })
    }

    override fun update(observer: Observable?, any: Any?) {
        // Events that are not EventMessage instances are ignored, and only type 31 is examined
        // further.
        if (any !is EventMessage) {
            return
        }
        val eventMessage: EventMessage = any
        if (eventMessage.getType() == 31) {
            if (eventMessage.getData() is String) {

            } else {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the addObserver call in onViewCreated, so the broadcaster no longer
        // delivers events to this fragment after it is destroyed.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
