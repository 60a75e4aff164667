/*
 * Shows GIF results in a RecyclerView backed by PopGifAdapter, as a single horizontal row when
 * folded and a four-column grid when expanded. `initView` must run first, because later methods
 * dereference `recyclerView` and `adapter` with `!!`. Callers feed results through `show(list,
 * hasMore, isAppendData)`. The `expansion` flag, set by `expansion()` and cleared by `fold()`,
 * decides whether new results reach the adapter. Tapping the load-more label joins the current
 * batch's ids into `AssistPageManager` and asks the IME service for an update; an
 * `event_user_expreience` event makes the adapter refresh.
 */
package com.ralberen.keyboard.keyboard.assist.page

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ralberen.keyboard.core.AndromedaEventManager
import com.ralberen.keyboard.core.AssistPageManager
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.GifStorage
import com.ralberen.biz.bean.GifItemBean
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.PopGifAdapter
import com.ralberen.keyboard.handwriting.HandwriteManager
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.ScreenUtils
import org.qiyi.video.svg.event.Event
import org.qiyi.video.svg.event.EventListener

/**
 * GIF 表情列表页，可在横向列表与网格之间切换
 */
class GifListPage(context: Context) : AssistBasePage<ArrayList<GifItemBean?>?>(context), View.OnClickListener, EventListener {


    /**
     * 是否已展开为网格
     */
    var expansion = false
    private var recyclerView: RecyclerView? = null
    private var imeService: MiYuIMEService? = null
    private var adapter: PopGifAdapter? = null
    var loadMore: TextView? = null
    /**
     * Holds only the batch passed to the latest `show` call, because each call replaces it. It
     * stays empty when results arrive while expanded and not appending.
     */
    var mDatas: ArrayList<GifItemBean>? = null
    private var quickBarrierSwitchHide = false
    private val barrierShowInterval = (24 * 3 * 60 * 60 * 1000).toInt()



    private fun reserved() {
    }


    override fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.page_gif_list, this, true)
        imeService = MiYuIMEService.getInstance()
        // Throws if `MiYuIMEService.getInstance()` returned null, since the adapter takes it with
        // `!!`.
        adapter = PopGifAdapter(imeService!!, 4)
        // The width cap is one item plus spacing on both sides; for example, itemWidth 100 and
        // spacing 8 give 116.
        GifStorage.setMaxWidth(adapter!!.itemWidth + adapter!!.spacing * 2)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_composedgif)
        loadMore = view.findViewById<TextView>(R.id.load_more)
        loadMore?.setOnClickListener(this)
        loadMore?.setTypeface(FontUtils.getTypeface(true))
        initRecycler()

        // Pairs with `onNotify`, which refreshes the adapter when this event arrives.
        AndromedaEventManager.get().subscribe("event_user_expreience", this@GifListPage)
    }


    private fun initRecycler() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView!!.setLayoutManager(layoutManager)
        recyclerView!!.setAdapter(adapter)
        // Integer division halves the spacing: 8 becomes 4, and 9 also becomes 4.
        val halfItemDecoration = adapter!!.spacing / 2
        recyclerView!!.addItemDecoration(adapter!!.SpacingItemDecoration(halfItemDecoration))

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                try {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (adapter != null) {
                        // States above idle are dragging or settling, so GIFs pause while the list
                        // moves. At idle they load up to the last fully visible position.
                        if (newState > RecyclerView.SCROLL_STATE_IDLE) {
                            adapter!!.pauseGifs()
                        }
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // `GridLayoutManager` extends `LinearLayoutManager`, so this check also
                        // passes after `expansion()` swaps in the grid.
                        if (adapter != null && recyclerView.layoutManager is LinearLayoutManager) {
                            adapter!!.loadVisibleGifs((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
                        }
                    }
                } catch (e: Exception) {
                    // Scroll failures are reported and swallowed, so the listener never throws.
                    BugTagsManager.getInstance().sendException(e)
                }

            }
        })
        // Lets the adapter ask the list to jump to a position.
        adapter?.setOnScrollToListener(object : PopGifAdapter.OnScrollToListener {
            override fun onScrollTo(index: Int) {
                if (recyclerView != null) {
                    recyclerView!!.scrollToPosition(index)
                }
            }
        })
    }


    /**
     * With no more results, removing the click listener leaves the label inert. Every call also
     * clears the stored preload ids.
     */
    fun updateLoadMoreStatus(hasMore: Boolean) {
        loadMore?.setText(if (hasMore) "点击加载更多" else "没有更多了")
        loadMore?.setOnClickListener(if (hasMore) this else null)
        AssistPageManager.setLoadPreImgIds("")
    }

    /**
     * 展示gif表情
     */
    fun show(searchResultManage: ArrayList<GifItemBean>?, hasMore: Boolean, isAppendData: Boolean) {
        updateLoadMoreStatus(hasMore)
        // A fresh list on every call, so `mDatas` never accumulates across appends.
        mDatas = ArrayList<GifItemBean>()
        if (isAppendData) {
            if (searchResultManage != null) {
                mDatas!!.addAll(searchResultManage)
            }
            adapter?.appendData(searchResultManage)
        } else {
            // When expanded and not appending, the new results are not handed to the adapter.
            // Instead, the page is folded through `AssistPageManager` if the GIF page is current.
            if (expansion) {
                if (AssistPageManager.isGifPage()) {
                    AssistPageManager.fold()
                }
            } else {
                if (searchResultManage != null) {
                    mDatas!!.addAll(searchResultManage)
                }
                adapter?.setData(searchResultManage)
            }
        }

        // Runs for appends too, so each batch returns the list to its start.
        recyclerView?.scrollToPosition(0)
    }


    /**
     * The generic entry point does nothing; data only arrives through the three-argument `show`.
     */
    override fun show(data: ArrayList<GifItemBean?>?) {
    }

    override fun dismiss() {
        // Dismissing releases the adapter's GIF resources; any failure is only reported.
        clearGifDrawable()
    }

    /**
     * 获取适配器中的gif id列表
     */
    fun getScImgs(): String? {
        // Returns an empty string when there is no adapter.
        return if (adapter != null) adapter!!.imageIds else ""
    }

    /**
     * 清除所有动画资源
     */
    private fun clearGifDrawable() {
        try {
            if (adapter != null) {
                adapter!!.recycleGifs()
                adapter!!.releaseResources()
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }

    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.load_more) {
            sendGifIds()
        }
    }

    /**
     * Joins the ids of `mDatas` with commas, for example ids 11 and 12 give "11,12", and an empty
     * or null list gives "". The result is stored as preload ids before requesting an update.
     */
    fun sendGifIds() {
        val builder = StringBuilder()

        mDatas?.let {
            for (gifItemBean in it) {
                builder.append(gifItemBean.imgId).append(",")
            }
        }
        val imgIds = builder.removeSuffix(",")
        AssistPageManager.setLoadPreImgIds(imgIds.toString())
        imeService?.requestUpdate(true)
    }

    override fun onNotify(event: Event?) {
        if ("event_user_expreience" == event?.getName()) {
            if (adapter != null) {
                adapter?.refresh()
            }
        }
    }

    /**
     * The y and height arguments are unused. Layout params become match-parent in every case, but
     * the grid switch, load-more label and id request only happen outside fullscreen or
     * handwriting fullscreen mode.
     */
    override fun expansion(y: Int, height: Int) {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (imeService != null) {
            var isFullscreen = HandwriteManager.getInstance().isFullScreenMode() || ScreenUtils.isFullscreenMode(ContextUtils.getContext())

            if (!isFullscreen) {
                loadMore?.setVisibility(View.VISIBLE)
                if (AssistPageManager.isGifPage()) {
                    // Only when the GIF page is current are the ids requested, so a new batch can
                    // be loaded for the grid.
                    sendGifIds()
                }
                expansion = true
                // Switching managers keeps the same adapter and item decoration.
                val gridLayoutManager = GridLayoutManager(context, 4)
                recyclerView!!.setLayoutManager(gridLayoutManager)
            }
        }
    }

    /**
     * Reverses `expansion()`: it restores the horizontal row and hides the load-more label, but
     * leaves the layout params as they are.
     */
    override fun fold() {
        expansion = false
        loadMore?.setVisibility(View.GONE)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView!!.setLayoutManager(layoutManager)
    }



}
