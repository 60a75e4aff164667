/*
 * Shows paged search results for a query in a list, fetching each page over HTTP and switching the
 * adapter between loading, empty, error and data views. A search enters through searchMessageData.
 * While the page is hidden, a first-page query is only stored in saveSearchText, and onChangePage
 * replays it when the page becomes visible. The request and its callbacks share searchText,
 * searchingPage and isRequest. The page counter advances only when a response succeeds and its
 * content matches the current searchText, and load-more asks for that next page. The fragment
 * registers as an event observer in onViewCreated and unregisters in onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.PhraseLoadCallback
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.SearchThemeAdapter
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import java.util.Observable
import java.util.Observer

class PhraseSearchThemeMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    private var mRootView: View? = null
    private var mContext: Context? = null
    /**
     * Decides whether searchMessageData sends a first-page request now or defers it into
     * saveSearchText.
     */
    private var isCurrentVisible = false

    private var mPhraseSearchThemeAdapter: SearchThemeAdapter? = null
    private var searchText: String? = null
    /**
     * Page to request next. It is set to the requested page when a request is sent and incremented
     * after a success, so after page 1 arrives it is 2 and load-more sends pageNum "2".
     */
    private var searchingPage = 1

    /**
     * True while a request is in flight. Together with searchText and searchingPage it drops an
     * identical repeated request.
     */
    private var isRequest = false
    /**
     * First-page query deferred while hidden. A later hidden query overwrites it, so only the last
     * one is replayed.
     */
    private var saveSearchText: String? = null

    private var viewLoading: View? = null
    private var viewEmpty: View? = null
    private var tvEmpty: TextView? = null
    private var viewError: View? = null
    private var tvError: TextView? = null

    companion object {
        private const val CURRENT_POSITION = "current_position"
        /**
         * Position 1 makes the fragment start visible; see initData.
         */
        fun newInstance(position: Int): PhraseSearchThemeMiYuFragment {
            val fragment = PhraseSearchThemeMiYuFragment()
            val bundle = Bundle()
            bundle.putInt(CURRENT_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = this.activity
        mRootView = inflater.inflate(com.ralberen.keyboard.R.layout.fragment_phrase_search_theme, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        //注册事件通知
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initData() {
        // Missing arguments default to position 0, so the fragment starts hidden.
        isCurrentVisible = (arguments?.getInt(CURRENT_POSITION) ?: 0) == 1
        view?.findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view)?.layoutManager = LinearLayoutManager(context)
        mPhraseSearchThemeAdapter = SearchThemeAdapter()
        view?.findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view)?.adapter = mPhraseSearchThemeAdapter

        //创建列表的适配器
        view?.findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view)?.layoutManager = LinearLayoutManager(activity)
        mPhraseSearchThemeAdapter = SearchThemeAdapter()
        view?.findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view)?.adapter = mPhraseSearchThemeAdapter
        mPhraseSearchThemeAdapter?.setEnableLoadMore(true)
        mPhraseSearchThemeAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Continues the current query at searchingPage, which is one past the last page
                // that loaded successfully.
                searchMessageData(searchText, searchingPage)
            }

        }, view?.findViewById<RecyclerView>(com.ralberen.keyboard.R.id.recycler_view))

        viewLoading = LayoutInflater.from(activity).inflate(com.ralberen.keyboard.R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(activity).inflate(com.ralberen.keyboard.R.layout.layout_common_empty, null)
        tvEmpty = viewEmpty?.findViewById(com.ralberen.keyboard.R.id.layout_empty_text)
        tvEmpty?.text = "没有找到这个语弹，等你来创建~"
        viewError = LayoutInflater.from(activity).inflate(com.ralberen.keyboard.R.layout.layout_common_error, null)
        tvError = viewError?.findViewById(com.ralberen.biz.R.id.layout_error_text)
        viewError?.findViewById<Button>(R.id.layout_error_reload)?.setOnClickListener(this)

        // The loading view is the placeholder until the first response replaces it.
        mPhraseSearchThemeAdapter?.setEmptyView(viewLoading)
        mPhraseSearchThemeAdapter?.setEnableLoadMore(true)
        mPhraseSearchThemeAdapter?.setLoadMoreView(DefaultLoadMoreView())
    }

    private fun initView() {
        onChangePage(isCurrentVisible)
    }

    /**
     * Becoming visible replays a deferred query as page 1. Becoming hidden does not cancel a
     * request already sent.
     */
    fun onChangePage(visible: Boolean) {
        isCurrentVisible = visible
        if (isCurrentVisible) {
            if (!saveSearchText.isNullOrEmpty()) {
                searchMessageData(saveSearchText)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_error_reload -> {
                // Reload retries the current query from page 1.
                searchMessageData(searchText)
            }
        }
    }


    fun searchMessageData(message: String?, page: Int = 1) {
        // While the page is hidden, only remember the first-page search for later
        if (!isCurrentVisible && page == 1) {
            // Only first-page searches are deferred. Load-more pages are still requested while
            // hidden.
            saveSearchText = message
            return
        }
        saveSearchText = null
        // A null or empty query clears the list and shows the empty view without any network call.
        if (message.isNullOrEmpty()) {
            mPhraseSearchThemeAdapter?.setEmptyView(viewEmpty)
            mPhraseSearchThemeAdapter?.setEnableLoadMore(true)
            mPhraseSearchThemeAdapter?.setData(null)
            return
        }
        // A different text or page starts a new request even while one is pending. The stale
        // response is then dropped by the content check in the callbacks.
        if (isRequest && message == this.searchText && page == searchingPage) return
        isRequest = true
        this.searchText = message
        searchingPage = page
        // A new first page clears old results and shows the loading placeholder.
        if (searchingPage == 1) {
            mPhraseSearchThemeAdapter?.setEmptyView(viewLoading)
            mPhraseSearchThemeAdapter?.setEnableLoadMore(true)
            mPhraseSearchThemeAdapter?.setData(null)
        }
        // All values are strings, so the callbacks compare pageNum with "1". Page size is fixed at
        // 15.
        val map = hashMapOf(
            "content" to this.searchText,
            "type" to "subject",
            "pageNum" to searchingPage.toString(),
            "pageSize" to "15"
        )
        HttpManager.request(ApiUrls.SEARCH_MESSAGE, map,false, false, object : PhraseLoadCallback<ArrayList<PhraseSearchBean>>(map) {
            override fun onSuccess(reqParams: Map<String, String>?, arr: ArrayList<PhraseSearchBean>?) {
                isRequest = false
                // Results for a detached fragment are dropped, after the in-flight flag has been
                // cleared.
                if (this@PhraseSearchThemeMiYuFragment.isDetached) return
                // Ignore responses that belong to an outdated search
                if (reqParams?.get("content") != this@PhraseSearchThemeMiYuFragment.searchText) return
                // Increments the shared counter, not the pageNum carried by the response.
                searchingPage += 1
                //无论如何这属性必须要设置的，否则不能正常出现缺省布局
                mPhraseSearchThemeAdapter?.setEnableLoadMore(false)
                // A first page replaces the list. If it is empty, the empty view is swapped in
                // first.
                if (reqParams?.get("pageNum") == "1") {
                    if (arr?.isEmpty() == true) {
                        mPhraseSearchThemeAdapter?.setEmptyView(viewEmpty)
                        mPhraseSearchThemeAdapter?.setEnableLoadMore(true)
                    }
                    mPhraseSearchThemeAdapter?.setData(arr)
                } else if (arr != null) {
                    mPhraseSearchThemeAdapter?.addData(arr)
                }
                // Any non-empty result shows the data view. An empty or null one shows the empty
                // view, even for a later page.
                if ((arr?.size ?: 0) >= 1) {
                    mPhraseSearchThemeAdapter?.showDataView()
                } else {
                    mPhraseSearchThemeAdapter?.showEmptyView()
                }
            }

            override fun onFailure(reqParams: Map<String, String>?, code: String?, msg: String?) {
                isRequest = false
                if (this@PhraseSearchThemeMiYuFragment.isDetached) return
                if (reqParams?.get("content") != this@PhraseSearchThemeMiYuFragment.searchText) return
                // A first-page failure clears the list and shows the error view with its reload
                // button. searchingPage is not advanced on failure, so a later load-more asks for
                // the same page again.
                if (reqParams?.get("pageNum") == "1") {
                    mPhraseSearchThemeAdapter?.setEmptyView(viewError)
                    mPhraseSearchThemeAdapter?.setEnableLoadMore(true)
                    mPhraseSearchThemeAdapter?.setData(null)
                    mPhraseSearchThemeAdapter?.showErrorView()
                } else {
                    mPhraseSearchThemeAdapter?.showErrorView()
                }
            }
        })
    }

    /**
     * Ignores null arguments and anything that is not an EventMessage.
     */
    override fun update(o: Observable?, arg: Any?) {
        val obj = arg ?: return
        val msg = obj as? EventMessage ?: return
        when (msg.type) {
            31 -> {
                msg.data as? String ?: return
            }
        }
    }

    /**
     * Pairs with the registration in onViewCreated so the broadcaster no longer holds this
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        //反注册事件通知
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
