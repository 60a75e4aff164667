/*
 * Shows a paged list of articles of type "2", taken from either the general article list or the
 * collected list, depending on a boolean fragment argument. onViewCreated builds the views and
 * adapter, then loads page 1. Pull-to-refresh also reloads page 1, and the adapter's load-more
 * requests the page after the last one that loaded. A successful page 1 replaces the list, and a
 * failed page 1 shows an error view with a reload button. The fragment observes EventBroadcaster
 * from onViewCreated until onDestroy, and pauses or resumes Glide requests along with the
 * lifecycle.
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
import com.donkingliang.imageselector.R as ImageSelectorR
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCollectSingleMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.adapter.ArticleAnalysisAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ArticleAnalysisMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    private var adapter: ArticleAnalysisAdapter? = null

    /**
     * These views are swapped in as the adapter's empty view: loadingView while the first page is
     * pending, viewEmpty once page 1 has succeeded, and viewError once page 1 has failed.
     */
    private var loadingView: View? = null
    private var viewEmpty: View? = null
    private var viewError: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article_analysis, container, false)
    }

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests();
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests();
    }

    /**
     * Holds the last page that loaded successfully, and load-more asks for currentIndex + 1. For
     * example, after pages 1 and 2 load, load-more requests 3; if page 3 fails, currentIndex stays
     * at 2, so the next attempt requests 3 again.
     */
    private var currentIndex = 1
    private var isCollect = false
    private fun initView() {
        // Falls back to false when the fragment was created without arguments.
        isCollect = arguments?.getBoolean(IS_COLLECT_KEY, false) ?: false
        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                ?.setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        loadArticles(1)
                    }
                })
        // These views are inflated without a parent because the adapter attaches whichever one is
        // the current empty view.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_and_bt, null)
            viewEmpty?.findViewById<TextView>(R.id.placeholder_view_text)?.text = "您还没有收藏案例分析哦~"
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.text = "去看看"
            // Clicking this button is handled by the layout_empty_add branch of onClick.
            viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.setOnClickListener(this)
        viewError = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        // The reload id comes from the image selector library's R, which is the same id onClick
        // matches.
        viewError?.findViewById<View>(ImageSelectorR.id.layout_error_reload)?.setOnClickListener(this)
        adapter = ArticleAnalysisAdapter()
        adapter?.setEnableLoadMore(true)
        adapter?.setLoadMoreView(DefaultLoadMoreView())
        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadArticles(currentIndex + 1)
            }
        }, view?.findViewById(R.id.recycler_view))
        adapter?.isCollect = isCollect
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        // The list starts empty, so the loading animation shows until the first response arrives.
        adapter?.setEmptyView(loadingView)
        adapter?.isUseEmpty(true)
    }

    private fun initData() {
        loadArticles(1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ImageSelectorR.id.layout_error_reload -> {
                adapter?.setEmptyView(loadingView)
                adapter?.isUseEmpty(true)
                loadArticles(1)
            }
            R.id.layout_empty_add -> {
                // The settings screen opens first, and then the host activity is finished.
                activity?.let { SettingMiYuAct.startDirectSettingActivity(it, 13, 0, -1, "") }
                activity?.finish()
            }
            R.id.actionbar_right_container -> {
                // This passes 2, the same value that loadArticles sends as articleType.
                activity?.let { ArticleCollectSingleMiYuAct.start(it, 2) }
            }
        }
    }

    private fun loadArticles(page: Int) {
        // All parameters are sent as strings, with 15 items requested per page.
        val map = mapOf("articleType" to "2", "page" to page.toString(), "pageSize" to "15")
        // isCollect chooses between the general list endpoint and the collected list endpoint, and
        // both get the same parameters.
        HttpManager.request(if (!isCollect) ApiUrls.ARTICLE_LIST_URL else ApiUrls.ARTICLE_COLLECT_LIST_URL, map, false, true, true, object : HttpCallback<List<ArticleBean>>() {
            override fun onSuccess(list: List<ArticleBean>?) {
                // When the fragment is detached, the response is dropped and currentIndex is left
                // unchanged.
                if (isDetached) return
                currentIndex = page
                if (page == 1) {
                    view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
                    // The empty view switches from loading to viewEmpty, so an empty page 1 shows
                    // the placeholder text instead of the spinner.
                    adapter?.setEmptyView(viewEmpty)
                    adapter?.isUseEmpty(true)
                    adapter?.setNewData(list)
                } else {
                    // The empty view is turned off for later pages so that appended data never
                    // swaps the list for a placeholder.
                    adapter?.isUseEmpty(false)
                    list?.let { adapter?.addData(it as Collection<ArticleBean>) }
                }
                // A non-empty page keeps load-more enabled, while an empty or null page ends it. A
                // short page of, say, 7 items still allows one more request, and that request then
                // returns nothing.
                if ((list?.size ?: 0) > 0) adapter?.loadMoreComplete()
                else adapter?.loadMoreEnd()
            }
            override fun onFailure(code: String, message: String) {
                // The toast is shown before the detached check, so it appears even when the rest
                // of the handling is skipped.
                ToastUtils.show(message)
                if (isDetached) return
                if (page == 1) {
                    view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
                    adapter?.setEmptyView(viewError)
                    adapter?.isUseEmpty(true)
                    // The data is cleared so that the error view, with its reload button, becomes
                    // visible.
                    adapter?.setNewData(null as List<ArticleBean>?)
                } else {
                    adapter?.isUseEmpty(false)
                    // currentIndex is not advanced, so retrying load-more requests the same page.
                    adapter?.loadMoreFail()
                }
            }
        })
    }

    override fun update(observable: Observable?, o: Any?) {
        // Broadcasts whose payload is not an EventMessage are ignored.
        if (o !is EventMessage) return
        // Events of type 31 without a String payload are received but not handled
        if (o.type == 31 && o.data !is String) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val IS_COLLECT_KEY = "is_collect"
        /**
         * The flag is stored in the arguments Bundle, and initView reads it back through
         * IS_COLLECT_KEY.
         */
        fun newInstance(isCollect: Boolean = false): ArticleAnalysisMiYuFragment {
            val fragment = ArticleAnalysisMiYuFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_COLLECT_KEY, isCollect)
            fragment.arguments = bundle
            return fragment
        }
    }
}
