/*
 * Shows paged phrase search results in a RecyclerView, requesting 15 items per page from the
 * search endpoint and turning each returned tag list into one row. A search requested while the
 * page is hidden is stored and run later, when onChangePage(true) is called. Requests and
 * responses are matched through the shared fields searchText, searchingPage and isRequest, and any
 * response whose content no longer equals searchText is ignored. Users who are not logged in get
 * at most 15 rows, and scrolling to the end of that capped list opens a super VIP dialog. A change
 * from logged out to logged in, seen in onResume or through a type 19 broadcast event, reruns the
 * current search.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.PhraseLoadCallback
import com.ralberen.keyboard.core.UserManager
import com.ralberen.biz.R as BizR
import com.ralberen.biz.bean.PopupGoodsBean
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.PhraseSearchMiYuAct
import com.ralberen.keyboard.adapter.PhraseSearchMessageActiveAdapter
import com.ralberen.keyboard.adapter.PhraseSearchMessageAdapter
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.bean.PhraseSearchDataBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.dialog.PhraseSuperVipDialog
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

/**
 * Registers itself with EventBroadcaster in onViewCreated and removes itself in onDestroy, so
 * update() only receives events between those two calls.
 */
class PhraseSearchMessageMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {


    companion object {
        /**
         * Argument key for the tab position; position 0 makes the fragment start as the visible
         * page.
         */
        private const val CURRENT_POSITION = "current_position"

        fun newInstance(position: Int): PhraseSearchMessageMiYuFragment {
            val fragment = PhraseSearchMessageMiYuFragment()
            val bundle = Bundle()
            bundle.putInt(CURRENT_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }

    }


    private var viewEmpty: View? = null
    private var viewError: View? = null
    private var tvEmpty: TextView? = null

    private var adapter: BaseQuickAdapter<PhraseSearchBean.DetailBean, *>? = null

    private var viewLoading: View? = null
    private var tvError: TextView? = null
    /**
     * True while a request is in flight; searchMessageData uses it to drop a repeat request for
     * the same text and page.
     */
    private var isRequest: Boolean = false
    private var phraseSuperVipDialogBuilder: PhraseSuperVipDialog.Builder? = null

    private var clipboard: String? = null
    /**
     * Set only for users who are not logged in, once no more rows are allowed; the scroll listener
     * uses it to offer the dialog.
     */
    private var isLoadingMoreEnd = false
    private var isCurrentVisible: Boolean = false
    /**
     * Query deferred while the page is hidden, replayed by onChangePage.
     */
    private var saveSearchText: String? = null
    private var searchText: String? = null

    /**
     * Next page to request; it is incremented after each successful response, so load-more asks
     * for the following page.
     */
    private var searchingPage = 1
    /**
     * Holds the login state last seen, despite its name; comparing it with LoginHelper.isLogin()
     * detects a fresh login.
     */
    private var isSuperVip = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phrase_search_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()

        EventBroadcaster.getInstance().addObserver(this);

    }

    override fun onResume() {
        super.onResume()
        // Only a change from logged out to logged in triggers a rerun, and only when rows are
        // shown; for example false versus true reloads page 1, while a logout leaves the list as
        // it is.
        if (isSuperVip != LoginHelper.isLogin() && LoginHelper.isLogin()) {
            isSuperVip = LoginHelper.isLogin()
            if (!adapter?.data.isNullOrEmpty()) {
                searchMessageData(searchText)
            }
        }
    }

    private fun initView() {
        // Missing arguments count as position 0, so the fragment starts visible.
        isCurrentVisible = (arguments?.getInt(CURRENT_POSITION) ?: 0) == 0


        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())

        var popupGoodsBean: PopupGoodsBean? = UserManager.getPopupGoods()

        // The adapter type is fixed when the view is created; the active adapter needs the remote
        // flag "1" and a VIP user.
        adapter = if (popupGoodsBean?.brush_search_result_onoff == "1" && LoginHelper.isVip()) {
            PhraseSearchMessageActiveAdapter()
        } else {
            PhraseSearchMessageAdapter()
        }
        recyclerView?.adapter = adapter
        // searchingPage already points past the last loaded page here, so no increment is needed.
        adapter?.setOnLoadMoreListener({
            searchMessageData(searchText, searchingPage)
        }, recyclerView)

        viewLoading = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_common_empty, null)
        viewEmpty?.findViewById<TextView>(R.id.layout_error_text)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_common_empty, 0, 0)
        tvEmpty = viewEmpty?.findViewById(R.id.layout_error_text)
        tvEmpty?.text = "没有找到这个语弹，等你来创建~"
        viewError = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_common_error, null)
        tvError = viewError?.findViewById(BizR.id.layout_error_text)
        adapter?.setEnableLoadMore(true)
        viewError?.findViewById<Button>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this)
        // The loading view stays as the empty view until the first response replaces it.
        adapter?.emptyView = viewLoading
        adapter?.setEnableLoadMore(true)
        adapter?.setLoadMoreView(DefaultLoadMoreView())

        // Once non-logged-in users reach the end of the limited list, offer the super VIP dialog
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isLoadingMoreEnd) {
                    if (phraseSuperVipDialogBuilder == null || phraseSuperVipDialogBuilder?.isShow() == false) {
                        if (RecyclerView.SCROLL_STATE_DRAGGING != newState) {
                            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                            // Triggers when the last row is fully visible; for example, with 15
                            // items, position 14 shows the dialog. With no layout manager the
                            // check compares 0 with -1 and fails.
                            if ((layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0) == (layoutManager?.itemCount ?: 0) - 1) {
                                if (phraseSuperVipDialogBuilder == null) {
                                    // The builder is created once and reused, so later scrolls
                                    // only call show() again.
                                    phraseSuperVipDialogBuilder = activity?.let { PhraseSuperVipDialog.Builder(it).create(1) }
                                }
                                phraseSuperVipDialogBuilder?.show()
                                recyclerView.scrollTo(0, -1000)
                            }
                        }
                    }
                }
            }
        })
    }


    private fun initData() {
        // Records the starting login state so that onResume and update can detect a later login.
        isSuperVip = LoginHelper.isLogin()
        onChangePage(isCurrentVisible)
    }

    fun onChangePage(visible: Boolean) {
        isCurrentVisible = visible
        if (visible) {
            // A deferred query always restarts from page 1.
            if (!saveSearchText.isNullOrEmpty()) {
                searchMessageData(saveSearchText)
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                searchMessageData(searchText)
            }
        }
    }


    fun setFirstCopy(clipboard: String?) {
        this.clipboard = clipboard
    }


    fun searchMessageData(message: String?, page: Int = 1) {

        // Only first-page searches are deferred while hidden; load-more calls for later pages
        // still run.
        if (!isCurrentVisible && page == 1) {
            saveSearchText = message
            return
        }

        saveSearchText = null

        // An empty query clears the list and shows the empty view without any network call.
        if (message.isNullOrEmpty()) {
            adapter?.emptyView = viewEmpty
            tvEmpty?.text = "没有找到这个语弹，等你来创建~"
            adapter?.setEnableLoadMore(true)
            adapter?.setNewData(null)
            return
        }

        // Drops a duplicate of the request already in flight, for example a second load-more for
        // the same page.
        if (isRequest && page == searchingPage && message == searchText) return
        isRequest = true
        searchText = message
        searchingPage = page
        // A new first page resets the list, shows the loading view and clears the end flag, so the
        // VIP dialog cannot fire on a fresh list.
        if (searchingPage == 1) {
            adapter?.emptyView = viewLoading
            adapter?.setEnableLoadMore(true)
            adapter?.setNewData(null)
            isLoadingMoreEnd = false
        }
        var params: HashMap<String, String?> = hashMapOf()
        params["content"] = searchText
        params["type"] = "scene"
        params["pageNum"] = searchingPage.toString()
        params["pageSize"] = "15"
        // The params map is handed to the callback, which returns it as reqParams so responses can
        // be checked against the current query.
        HttpManager.request(ApiUrls.SEARCH_MESSAGE, params, false, false, object : PhraseLoadCallback<PhraseSearchDataBean>(params) {
            override fun onSuccess(reqParams: MutableMap<String, String>?, t: PhraseSearchDataBean?) {
                isRequest = false
                // A response for an older query, or one arriving after detach, is discarded,
                // although isRequest is still cleared.
                if (!isDetached && reqParams?.get("content") == searchText) {

                    searchingPage++
                    var detailBeanList = mutableListOf<PhraseSearchBean.DetailBean>()
                    t?.tags?.let {
                        for (list in t.tags) {
                            var detailBean = PhraseSearchBean.DetailBean()
                            detailBean.colorIndex = CategoryColor.nextColorIndex()
                            // Shown usage count is searchNum minus searchBase plus a random value
                            // from 0 to twice searchBase; with searchNum 100 and searchBase 10 it
                            // falls between 90 and 110.
                            detailBean.useNum = t.searchNum - t.searchBase + (0..t.searchBase * 2).random()

                            list?.forEach {
                                // Every message in the group takes the row's color index.
                                it.colorIndex = detailBean.colorIndex
                            }
                            detailBean.messages = list
                            detailBeanList.add(detailBean)
                        }
                    }

                    adapter?.setEnableLoadMore(true)
                    // The row count is taken before new rows are added, so it can limit how many
                    // rows a logged-out user gets.
                    var size = (adapter?.data?.size ?: 0)
                    if (reqParams?.get("pageNum") == "1") {
                        if (detailBeanList.isEmpty()) {
                            adapter?.emptyView = viewEmpty
                            tvEmpty?.text = "没有找到这个语弹，等你来创建~"
                            adapter?.setEnableLoadMore(true)
                            adapter?.setNewData(null)
                        } else {
                            (activity as? PhraseSearchMiYuAct)?.reportSearchNumber()
                            // Users who are not logged in see at most 15 results
                            if (!LoginHelper.isLogin()) {
                                adapter?.setNewData(detailBeanList.take(15).toMutableList())
                            } else {
                                adapter?.setNewData(detailBeanList)
                            }
                        }
                    } else {
                        if (!LoginHelper.isLogin()) {
                            // Fills only the remaining room up to 15; with 12 rows shown it adds
                            // 3, and with 15 it adds none.
                            adapter?.addData(detailBeanList.take(maxOf(0, 15 - size)))
                        } else {
                            adapter?.addData(detailBeanList)
                        }
                    }
                    var _size = (adapter?.data?.size ?: 0)

                    // Load-more stays open when the page returned rows, and for logged-out users
                    // only while fewer than 15 rows are shown; otherwise the list is marked
                    // finished.
                    if ((LoginHelper.isLogin() && detailBeanList.size >= 1) || (detailBeanList.size >= 1 && !LoginHelper.isLogin() && _size < 15)) {
                        adapter?.loadMoreComplete()
                    } else {
                        if (!LoginHelper.isLogin()) {
                            isLoadingMoreEnd = true
                        }
                        adapter?.loadMoreEnd()
                    }

                    // The toast fires once for a search started from copied text; clearing
                    // clipboard stops it from repeating on later pages.
                    if (clipboard == reqParams?.get("content")) {
                        ToastUtils.showToast(if (detailBeanList.isEmpty()) "复制的内容暂无搜索结果" else "根据您提供的复制内容，已经为您搜索出结果")
                        clipboard = null
                    }
                }
            }

            override fun onFailure(reqParams: MutableMap<String, String>?, errorCode: String?, errorMsg: String?) {
                isRequest = false
                if (!isDetached && reqParams?.get("content") == searchText) {
                    if (reqParams?.get("pageNum") == "1") {
                        // Error code "1" is treated as an empty result and shows the server
                        // message, whereas any other code shows the error view with a reload
                        // button.
                        if ("1" == errorCode) {
                            adapter?.emptyView = viewEmpty
                            tvEmpty?.text = errorMsg ?: "暂无搜索结果"
                            adapter?.loadMoreEnd()
                            (activity as? PhraseSearchMiYuAct)?.reportSearchNumber()
                        } else {
                            adapter?.emptyView = viewError
                            adapter?.loadMoreFail()
                        }
                        adapter?.setEnableLoadMore(true)
                        adapter?.setNewData(null)
                    } else {
                        // A failure on a later page keeps the rows already loaded and lets
                        // load-more be retried.
                        adapter?.setEnableLoadMore(true)
                        adapter?.loadMoreFail()
                    }
                }
            }
        })
    }


    override fun update(observable: Observable, o: Any) {
        // Objects that are not EventMessage are ignored.
        var eventMessage = o as? EventMessage
        eventMessage?.run {
            if (isDetached) {
                return
            }

            // Type 19 events get the same login check as onResume.
            if (type == 19) {
                if (isSuperVip != LoginHelper.isLogin() && LoginHelper.isLogin()) {
                    isSuperVip = LoginHelper.isLogin()
                    if (!adapter?.data.isNullOrEmpty()) {
                        searchMessageData(searchText)
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed and dropped so it does not outlive the fragment.
        phraseSuperVipDialogBuilder?.dismiss()
        phraseSuperVipDialogBuilder = null

        EventBroadcaster.getInstance().deleteObserver(this);
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
