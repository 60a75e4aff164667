/*
 * Shows one category's articles as a paged list that can be pulled to refresh. Each page holds 15
 * items and comes from the ARTICLE_LOVE_LIST endpoint through HttpManager. newInstance writes the
 * category beans into the bundle arguments, and initView reads them back before initData starts
 * the first request. A pull-to-refresh, the error view's reload button and the adapter's load-more
 * listener all call fetchData. Its callbacks switch the adapter's empty view between the loading,
 * empty and error placeholders. Paging state carries over between requests in currentIndex and in
 * the seed of the last response.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.ArticleLoveAdapter
import com.ralberen.keyboard.bean.ArticleLoveBean
import com.ralberen.keyboard.bean.ArticleLoveCategoryBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

class ArticleLoveMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {
    private var categoryBean: ArticleLoveCategoryBean.ListBean? = null
    private var parentCategoryBean: ArticleLoveCategoryBean.ListBean? = null
    private var articleLoveAdapter: ArticleLoveAdapter? = null
    private var articleLoveBean: ArticleLoveBean? = null
    private var viewEmpty: View? = null
    private var viewError: View? = null
    private var viewLoading: View? = null
    /**
     * The page number of the last successful response. Load-more asks for currentIndex + 1, and
     * only onSuccess moves it forward, so after a failed page the next load-more asks for that
     * same page again.
     */
    private var currentIndex = 1
    companion object {
        private const val CATEGORY_BEAN = "category_bean"
        private const val PARENT_CATEGORY_BEAN = "parent_category_bean"

        /**
         * Both beans default to null. When categoryBean is null, fetchData returns before making
         * any request, so the loading placeholder set in initView stays on screen.
         */
        fun newInstance(categoryBean: ArticleLoveCategoryBean.ListBean? = null,parentCategoryBean: ArticleLoveCategoryBean.ListBean? = null)
        : ArticleLoveMiYuFragment {
            val fragment = ArticleLoveMiYuFragment()
            val args = Bundle()
            args.putSerializable(CATEGORY_BEAN, categoryBean)
            args.putSerializable(PARENT_CATEGORY_BEAN, parentCategoryBean)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_article_love, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // This registers for broadcast events, and onDestroy removes the registration again.
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Glide requests tied to this fragment are paused in onPause and resumed here, so images
        // load only while the fragment is in the foreground.
        Glide.with(this).resumeRequests()
    }
    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    private fun initView() {
        // The arguments must be read before initData runs, because fetchData does nothing while
        // categoryBean is null.
        categoryBean = arguments?.getSerializable(CATEGORY_BEAN) as ArticleLoveCategoryBean.ListBean?
        parentCategoryBean = arguments?.getSerializable(PARENT_CATEGORY_BEAN) as ArticleLoveCategoryBean.ListBean?

        view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    fetchData(1)
                }
            }
        )


        // The three placeholders are inflated with no parent. fetchData and onClick hand each one
        // to the adapter as its empty view, depending on the request state.
        viewLoading = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)

        viewEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty, null)

        viewError = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        viewError?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener(this)

        articleLoveAdapter = ArticleLoveAdapter()
        articleLoveAdapter?.setEnableLoadMore(true)
        articleLoveAdapter?.setLoadMoreView(DefaultLoadMoreView())
        articleLoveAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // This asks for the page after the last one that loaded. For example, with
                // currentIndex 2 the request is for page 3.
                fetchData(currentIndex + 1)
            }
        }, view?.findViewById<RecyclerView>(R.id.recycler_view))
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(activity)
        articleLoveAdapter?.setParentCategoryBean(parentCategoryBean)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter =
            articleLoveAdapter
        // The loading placeholder is shown until the first response replaces it with viewEmpty or
        // viewError.
        articleLoveAdapter?.setEmptyView(viewLoading)
        articleLoveAdapter?.isUseEmpty(true)
    }


    private fun initData() {
        fetchData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_error_reload -> {
                articleLoveAdapter?.setEmptyView(viewLoading)
                articleLoveAdapter?.isUseEmpty(true)
                // A reload shows the loading placeholder again and restarts from page 1, the same
                // as a pull-to-refresh.
                fetchData()
            }
        }
    }

    private fun fetchData(index: Int = 1) {
        val categoryBeanR = categoryBean ?: return
        val params = mapOf(
            "tag_id" to (categoryBeanR.tag_id ?: ""),
            "seed" to (if (index == 1) "0" else articleLoveBean?.seed ?: ""),
            "page" to index.toString(),
            "size" to "15"
        )
        HttpManager.request(ApiUrls.ARTICLE_LOVE_LIST, params, object :
            HttpCallback<ArticleLoveBean>() {
            override fun onSuccess(articleLoveBean_: ArticleLoveBean?) {
                // The callback can arrive after the fragment has detached, and in that case the
                // views are left untouched.
                if (isDetached) return
                articleLoveBean = articleLoveBean_
                val listR = articleLoveBean_?.list
                currentIndex = index
                // Page 1 replaces the whole list and uses viewEmpty, so an empty first page shows
                // the empty state. Later pages only append, with the empty view turned off.
                if (index == 1) {
                    view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                        ?.finishRefresh()
                    articleLoveAdapter?.setEmptyView(viewEmpty)
                    articleLoveAdapter?.isUseEmpty(true)
                    articleLoveAdapter?.setNewData(listR)
                } else {
                    articleLoveAdapter?.isUseEmpty(false)
                    listR?.let { articleLoveAdapter?.addData(it) }
                }
                // Judged on this response's list alone, not on everything loaded; a later page
                // with no items also reaches loadMoreEnd.
                if ((listR?.size ?: 0) > 0) {
                    articleLoveAdapter?.loadMoreComplete()
                } else {
                    articleLoveAdapter?.loadMoreEnd()
                }
            }

            override fun onFailure(code: String, message: String) {
                ToastUtils.showToast(message)
                if (isDetached) return
                // If page 1 fails, the list is cleared and the error view with its reload button
                // is shown. If a later page fails, the items already loaded stay, and the adapter
                // is told that load-more failed.
                if (index == 1) {
                    view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                        ?.finishRefresh()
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

    override fun update(o: Observable?, arg: Any?) {
        // Arguments that are not an EventMessage are ignored. A type 31 message also requires its
        // data to be a String.
        if (arg !is EventMessage) return
        when (arg.type) {
            31 -> {
                val startId = arg.data
                if (startId !is String) return
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes the observer that onViewCreated added, so the broadcaster does not keep
        // calling update on a destroyed fragment.
        EventBroadcaster.getInstance().deleteObserver(this)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
