/*
 * Shows a paged list of article examples, either the general list or the collected ones, chosen by
 * a flag that newInstance stores in the arguments and initView reads back. onViewCreated builds
 * the adapter with loading, empty and error placeholder views and subscribes to the event
 * broadcaster; onDestroy unsubscribes it. Every fetch goes through loadPage, whose callbacks
 * replace the adapter's data for page 1, append it for later pages, and drive the load-more
 * footer. The collected list loads as soon as its view is created, while the general list waits
 * until onPageSelected reports it visible.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCollectSingleMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.adapter.ArticleExamplesAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_article_examples.*
import java.util.Observable
import java.util.Observer

class ArticleExamplesMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {
    /**
     * Set in initView, it chooses the endpoint in loadPage and decides whether the list loads at
     * creation or on page selection.
     */
    private var isCollect: Boolean = false
    private var articleExamplesAdapter: ArticleExamplesAdapter? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var loadingView: View? = null
    /**
     * Last page that loaded successfully. Load-more requests currentIndex + 1, and a failed
     * request leaves it unchanged, so the next load-more asks for the same page again.
     */
    private var currentIndex: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article_examples, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Resumes the image requests paused in onPause, so images load only while the fragment is
        // resumed.
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }


    private fun initView() {
        // A missing bundle or a missing key falls back to the general list.
        isCollect = arguments?.getBoolean(IS_COLLECT_KEY, false) ?: false
        smart_refresh_layout?.setOnRefreshListener { loadPage(1) }
        // The loading view is the first placeholder and stays until page 1 answers, when loadPage
        // swaps in emptyView or errorView.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)

        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_and_bt, null)
        emptyView?.findViewById<TextView>(R.id.layout_empty_text)?.text = "您还没有收藏实战案例哦~"
        emptyView?.findViewById<TextView>(R.id.layout_empty_add)?.text = "去看看"
        emptyView?.findViewById<TextView>(R.id.layout_empty_add)?.setOnClickListener(this)

        errorView = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        errorView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this)

        articleExamplesAdapter = ArticleExamplesAdapter()
        articleExamplesAdapter?.isUseEmpty(true)
        articleExamplesAdapter?.setLoadMoreView(DefaultLoadMoreView())
        // Each scroll to the footer asks for the page after the last one that loaded successfully.
        articleExamplesAdapter?.setOnLoadMoreListener({ loadPage(currentIndex + 1) }, recycler_view)
        articleExamplesAdapter?.isCollect = isCollect
        recycler_view?.layoutManager = LinearLayoutManager(activity)
        recycler_view?.adapter = articleExamplesAdapter
        articleExamplesAdapter?.setEmptyView(loadingView)
        articleExamplesAdapter?.setEnableLoadMore(true)
    }

    private fun initData() {
        // The general list instead waits for onPageSelected(true), which starts a refresh whose
        // listener calls loadPage(1).
        if (isCollect) {
            loadPage(1)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                // Restores the loading placeholder before retrying page 1, the same state initView
                // starts from.
                articleExamplesAdapter?.setEmptyView(loadingView)
                articleExamplesAdapter?.setEnableLoadMore(true)
                loadPage(1)
            }

            R.id.actionbar_right_container -> {
                EventTracker.getInstance().track("80000255", "page", "", "", "", "click")
                activity?.let { activity ->
                    ArticleCollectSingleMiYuAct.start(activity, 1)
                }
            }

            R.id.layout_empty_add -> {
                activity?.let { SettingMiYuAct.startDirectSettingActivity(it, 13, 0, -1, "") }
                // Finishes the host activity after starting the settings screen, so going back
                // does not return to this list.
                activity?.finish()
            }
            else -> {}
        }

    }

    private fun loadPage(page: Int) {
        val params = mapOf(
                "articleType" to "1",
                "page" to page.toString(),
                "pageSize" to "15"
        )
        // The same paging parameters serve both endpoints; only the URL depends on isCollect.
        val url = if (!isCollect) {
            ApiUrls.ARTICLE_EXAMPLES_URL
        } else {
            ApiUrls.COLLECTED_EXAMPLES_URL
        }
        HttpManager.request(url, params, false, true, true, object : HttpCallback<List<ArticleBean>>() {
            override fun onSuccess(data: List<ArticleBean>?) {
                // Drops responses that arrive after the fragment is detached, because the views it
                // would update may be gone.
                if (isDetached) {
                    return
                }

                // Stored before the data is applied, so a successful page 3 makes the next
                // load-more request page 4.
                currentIndex = page
                if (page == 1) {
                    smart_refresh_layout?.finishRefresh()
                    // The empty placeholder replaces the loading one only after page 1 returns, so
                    // an empty first page shows emptyView.
                    articleExamplesAdapter?.setEmptyView(emptyView)
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    articleExamplesAdapter?.setNewData(data)
                } else {
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    data?.let {
                        articleExamplesAdapter?.addData(it)
                    }
                }

                // Paging ends only on an empty or null page, not on a short one. If page 4 returns
                // 0 items, the end footer shows; any non-empty page lets load-more continue.
                if ((data?.size ?: 0) > 0) {
                    articleExamplesAdapter?.loadMoreComplete()
                } else {
                    articleExamplesAdapter?.loadMoreEnd()
                }
            }

            override fun onFailure(code: String, message: String) {
                // The toast appears before the detach check, so it is shown even after the
                // fragment is detached.
                ToastUtils.showToast(message)
                if (isDetached) {
                    return
                }
                if (page == 1) {
                    smart_refresh_layout?.finishRefresh()
                    // A failed first page clears the list and shows errorView, whose reload button
                    // leads back to onClick.
                    articleExamplesAdapter?.setEmptyView(errorView)
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    articleExamplesAdapter?.setNewData(null)
                } else {
                    articleExamplesAdapter?.setEnableLoadMore(true)
                    // A failed later page keeps the items already loaded and marks the footer as
                    // failed; currentIndex stays at the last good page.
                    articleExamplesAdapter?.loadMoreFail()
                }
            }
        })
    }

    fun onPageSelected(currentVisible: Boolean) {
        // Only the general list refreshes when selected, because the collected list already loaded
        // in initData.
        if (!isCollect) {
            if (currentVisible) {
                smart_refresh_layout?.autoRefresh()
            }
        }
    }

    override fun update(observable: Observable?, o: Any?) {

        if (o is EventMessage) {
            when (o.type) {
                31 -> {
                    if (o.data is String) {
                    }
                }
            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)//移除观察者
    }

    companion object {

        private const val IS_COLLECT_KEY = "is_collect"


        /**
         * Defaults to the general list. The flag travels in the arguments bundle, so it is
         * restored when Android recreates the fragment.
         */
        fun newInstance(isCollect: Boolean=false): ArticleExamplesMiYuFragment {
            val fragment = ArticleExamplesMiYuFragment()
            val args = Bundle()
            args.putBoolean(IS_COLLECT_KEY, isCollect)
            fragment.arguments = args
            return fragment
        }
    }


}
