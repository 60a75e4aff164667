/*
 * A keyboard panel that lists phrase search results in a RecyclerView and loads more pages as the
 * user scrolls. showSearchResult fills the adapter with the first page and resets paging to page
 * 2. The adapter's load-more hook then calls loadNextPage, which asks the PhraseBulletLoader for
 * the next page and appends it. searchText and nextSearchingPage hold the shared paging state, so
 * showSearchResult must run before load-more can fetch anything. For logged-out users, reaching
 * the last item notifies the OnUpdatePageListener instead.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BrushPhraseAdapter
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.OnUpdatePageListener
import com.ralberen.keyboard.core.PhraseBulletLoader
import com.ralberen.keyboard.core.PhraseBulletSearchThirdLevelAdapter
import com.ralberen.keyboard.core.PhraseLoadCallback
import com.ralberen.keyboard.core.UserManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.cyralin.llibrary.utils.text.StringUtils

class PhraseBulletSearchDetailView(
    val mContext: Context, attrs: AttributeSet
) : FrameLayout(mContext, attrs) {
    var mUpdatePageListener: OnUpdatePageListener? = null
    private var pageType = 1

    /**
     * The adapter is chosen once, when the view is built: BrushPhraseAdapter only when
     * brush_search_result_onoff is "1" and the user is VIP, otherwise the third-level adapter. If
     * the flag or VIP status changes later, the adapter is not swapped.
     */
    private val phraseAdapter: BaseQuickAdapter<PhraseSearchBean.DetailBean, *> =
        if (UserManager.getPopupGoods()?.brush_search_result_onoff == "1" && LoginHelper.isVip()) {
            BrushPhraseAdapter()
        } else {
            PhraseBulletSearchThirdLevelAdapter()
        }

    private val thirdLayoutManager = LinearLayoutManager(mContext)

    private var phraseBulletLoader = PhraseBulletLoader()
    var mPhraseBulletLoader: PhraseBulletLoader
        get() = phraseBulletLoader
        set(value) {
            phraseBulletLoader = value
        }
    /**
     * Page 1 comes from showSearchResult, so paging starts at 2 and goes up by one after each
     * accepted page.
     */
    private var nextSearchingPage = 2
    /**
     * Stays empty until showSearchResult runs, which keeps loadNextPage from sending requests.
     */
    private var searchText: String = ""

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.phrases_bullet_search_detail_layout, this)

        findViewById<RecyclerView>(R.id.quick_phrases_view_rv).layoutManager = thirdLayoutManager
        findViewById<RecyclerView>(R.id.quick_phrases_view_rv).adapter = phraseAdapter

        phraseAdapter.setEnableLoadMore(true)
        phraseAdapter.setLoadMoreView(DefaultLoadMoreView())
        phraseAdapter?.setOnLoadMoreListener({
            loadNextPage()
        }, findViewById<RecyclerView>(R.id.quick_phrases_view_rv))
        findViewById<RecyclerView>(R.id.quick_phrases_view_rv)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only logged-out users reach the end-of-list check, and it runs on idle or
                // settling states, never while dragging.
                if (LoginHelper.isLogin() || newState == RecyclerView.SCROLL_STATE_DRAGGING) return
                val layoutManager = recyclerView.layoutManager
                val linearLayoutManager = layoutManager as? LinearLayoutManager
                // Last item fully visible: ask the listener to update the page
                if ((linearLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 0) ==
                    (linearLayoutManager?.itemCount ?: 0) - 1
                ) {
                    mUpdatePageListener?.onUpdatePage(null)
                }
            }
        })
    }

    fun loadNextPage() {
        // No request is made before a search has been shown, or while the user is logged out.
        if (searchText.isEmpty() || nextSearchingPage < 2 || !LoginHelper.isLogin()) return
        mPhraseBulletLoader.loadSearchResult(searchText,
            nextSearchingPage,
            object : PhraseLoadCallback<List<PhraseSearchBean.DetailBean>>(HashMap<String, String>()) {
                override fun onSuccess(
                    errorParams: Map<String, String>?, result: List<PhraseSearchBean.DetailBean>
                ) {
                    if (!StringUtils.isEmpty(result)) {
                        // The loader echoes the query back under "content". A page for an older
                        // query is dropped here so it is not appended to the current query's list.
                        if (errorParams?.get("content") != searchText) return
                        nextSearchingPage++
                        phraseAdapter.addData(result)
                        phraseAdapter.loadMoreComplete()
                    } else {
                        // An empty page ends load-more, so the adapter stops asking for further
                        // pages.
                        phraseAdapter.loadMoreEnd()
                    }
                }

                override fun onFailure(
                    errorParams: Map<String, String>?, errorCode: String?, errorMsg: String?
                ) {
                    // The page counter is left unchanged, so the next load attempt asks for the
                    // same page again.
                    phraseAdapter.loadMoreFail()
                }
            })
    }

    fun setPageTypeAndListener(pageType: Int, updatePageListener: OnUpdatePageListener?) {
        this.pageType = pageType
        this.mUpdatePageListener = updatePageListener
    }

    /**
     * 展示查询结果
     */
    fun showSearchResult(content: String, result: List<PhraseSearchBean.DetailBean>) {
        searchText = content
        nextSearchingPage = 2
        // setData is not declared on the BaseQuickAdapter type, so each concrete class is
        // smart-cast to reach its own overload.
        if (phraseAdapter is PhraseBulletSearchThirdLevelAdapter) {
            phraseAdapter.setData(
                result, pageType, mUpdatePageListener
            )
        } else if (phraseAdapter is BrushPhraseAdapter) {
            phraseAdapter.setData(
                result, pageType, mUpdatePageListener
            )
        }
        findViewById<RecyclerView>(R.id.quick_phrases_view_rv).scrollToPosition(0)
        // Load-more stays open only for logged-in users with results. Otherwise it is ended, so
        // logged-out users never page through the loader.
        if (LoginHelper.isLogin() && result.isNotEmpty()) {
            phraseAdapter.loadMoreComplete()
        } else {
            phraseAdapter.loadMoreEnd()
        }
    }
}
