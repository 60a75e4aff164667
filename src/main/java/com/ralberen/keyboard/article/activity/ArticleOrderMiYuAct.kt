/*
 * Shows the user's paged list of course orders, with gift orders from a separate request placed
 * ahead of the paid ones on the first page. Each page-1 load runs in sequence: getOrderData
 * fetches gift orders first and only then requests page 1 of the order list. Loading more pages
 * skips the gift request and adds the results to the adapter. The adapter's empty view switches
 * from loading to empty or error depending on the result, and currentIndex tracks the last page
 * that loaded. The floating audio player is created once and follows the activity's resume, pause
 * and destroy calls.
 */
package com.ralberen.keyboard.article.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.ArticleOrderAdapter
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCourseVideoMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.article.bean.ArticleOrdersBean
import com.ralberen.keyboard.article.widget.BaseFloatAudioMiYuView
import com.ralberen.keyboard.article.widget.FloatAudioPlayerMiYuView
import com.ralberen.keyboard.constants.SessionConstants
import com.ralberen.keyboard.util.ActionRouter
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils

class ArticleOrderMiYuAct : BaseActivity(), View.OnClickListener {

    private var viewLoading: View? = null
    private var viewEmpty: View? = null
    private var viewError: View? = null

    private var articleOrderAdapter: ArticleOrderAdapter? = null

    /**
     * Last page that loaded successfully. It changes only in onSuccess, so after a failed
     * load-more the next attempt asks for the same page again.
     */
    private var currentIndex = 1

    /** The mini-player of the lesson that plays on after its detail screen closed. */
    private var floatAudioView: BaseFloatAudioMiYuView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_order)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
        // Created on the first resume only, then reused, so a single player instance receives
        // every onResume, onPause and onDetach call.
        floatAudioView = floatAudioView ?: FloatAudioPlayerMiYuView(this)
        floatAudioView?.onResume()
        // Reloads from page 1 on every resume, including the first one, so returning from a detail
        // or store screen refreshes the list.
        getOrderData()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
        floatAudioView?.onPause()
    }

    private fun initView() {
        initActionbar(false, "课程订单")

        val actionbar = findViewById<FrameLayout>(R.id.ff_top)
        actionbar?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        if (findViewById<View>(R.id.view_top) != null) {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), findViewById<View>(R.id.view_top))
        }
        viewLoading =
            LayoutInflater.from(this@ArticleOrderMiYuAct)
                .inflate(R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(this@ArticleOrderMiYuAct)
            .inflate(R.layout.layout_common_empty_and_bt, null)
        viewEmpty?.findViewById<TextView>(R.id.layout_empty_tip)?.text = "您还没有购买任何课程哦～"
        viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.text = "去看看"
        viewEmpty?.findViewById<TextView>(R.id.layout_empty_add)?.setOnClickListener(this)
        viewError =
            LayoutInflater.from(this@ArticleOrderMiYuAct)
                .inflate(R.layout.layout_common_error, null)
        viewError?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this)
        articleOrderAdapter = ArticleOrderAdapter()
        articleOrderAdapter?.isUseEmpty(true)
        articleOrderAdapter?.setLoadMoreView(DefaultLoadMoreView())
        // Requests the page after the last one that succeeded. For example, with currentIndex 2 it
        // asks for page 3.
        articleOrderAdapter?.setOnLoadMoreListener(BaseQuickAdapter.OnLoadMoreListener {
            getOrderData(currentIndex + 1)

        }, findViewById(R.id.recycler_view))
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(
            this@ArticleOrderMiYuAct
        )
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = articleOrderAdapter
        // The loading view stays in the adapter's empty slot until the first response replaces it
        // with either the empty view or the error view.
        articleOrderAdapter?.setEmptyView(viewLoading)
        articleOrderAdapter?.setEnableLoadMore(true)
        articleOrderAdapter?.setOnItemClickListener { adapter, view, position ->
            articleOrderAdapter?.data?.getOrNull(position)?.let {
                // Type "1" opens the audio detail screen. Any other value, including null, opens
                // the video detail screen.
                if (it.type == "1") {
                    ArticleAudioDetailMiYuAct.start(this@ArticleOrderMiYuAct, it.sessionid)
                } else {
                    ArticleCourseVideoMiYuAct.start(this@ArticleOrderMiYuAct, it.sessionid)
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.layout_empty_add -> {
                ActionRouter.NavigationHelper.openStore(this)
                // Closes this screen once the store is opened.
                finishSelf()
            }
            com.donkingliang.imageselector.R.id.layout_error_reload -> {
                // Restores the loading state before reloading page 1 after an error.
                articleOrderAdapter?.setEmptyView(viewLoading)
                articleOrderAdapter?.setEnableLoadMore(true)
                getOrderData()
            }
        }
    }

    /**
     * 根据是否是免费试听获取不同订单
     *
     * @param index 页码
     */
    private fun getOrderData(index: Int = 1) {
        // Only page 1 waits for the gift-order request. The callback still fires with null when
        // that request is skipped or fails, so the order list loads in every case.
        if (index == 1) {
            getFreeGiftOrderData {
                getOrderAllData(index, it)
            }
        } else {
            getOrderAllData(index)
        }
    }

    private fun getOrderAllData(index: Int = 1, freeGiftCourse: ArticleOrdersBean? = null) {
        val params = mutableMapOf<String, String?>()
        // Pages start at 1 and hold 10 items.
        params["page"] = index.toString()
        params["size"] = "10"
        HttpManager.request(
            ApiUrls.ARTICLE_ORDER_LIST,
            params,
            object : HttpCallback<ArticleOrdersBean?>() {
                override fun onSuccess(result: ArticleOrdersBean?) {
                    // Ignores responses that arrive after the activity is destroyed, so no views
                    // or adapter are touched.
                    if (isDestroy()) {
                        return
                    }
                    currentIndex = index
                    if (index == 1) {
                        articleOrderAdapter?.setEmptyView(viewEmpty)
                        articleOrderAdapter?.setEnableLoadMore(true)

                        // If gift orders exist, their own list is reused and the paid orders are
                        // appended to it. Example: 2 gift orders and 10 paid orders give 12 rows,
                        // with the gifts at the top.
                        var lastList =
                            freeGiftCourse?.list ?: arrayListOf<ArticleOrdersBean.Order>() as MutableList<ArticleOrdersBean.Order>
                        result?.list?.let {
                            lastList.addAll(it)
                        }
                        articleOrderAdapter?.setNewData(lastList)
                    } else {
                        articleOrderAdapter?.setEnableLoadMore(true)
                        result?.list?.let {
                            articleOrderAdapter?.addData(it)
                        }
                    }
                    // Only the paid-order count is checked here, and paging stops only when a page
                    // comes back empty. Example: with 23 orders, pages 1 to 3 return 10, 10 and 3
                    // items, page 4 returns 0, and that triggers loadMoreEnd.
                    val size = result?.list?.size ?: 0
                    if (size > 0) {
                        articleOrderAdapter?.loadMoreComplete()
                    } else {
                        articleOrderAdapter?.loadMoreEnd()
                    }
                }

                override fun onFailure(code: String, message: String) {
                    // The toast is shown before the destroyed check, so it can appear even after
                    // the screen is gone.
                    ToastUtils.showToast(message)
                    if (isDestroy()) {
                        return
                    }
                    if (index == 1) {
                        articleOrderAdapter?.setEmptyView(viewError)
                        articleOrderAdapter?.setEnableLoadMore(true)
                        // Clears the list so the error view and its reload button become visible.
                        articleOrderAdapter?.setNewData(null)
                    } else {
                        articleOrderAdapter?.setEnableLoadMore(true)
                        articleOrderAdapter?.loadMoreFail()
                    }
                }
            })
    }

    /**
     * 获取免费试听订单
     */
    private fun getFreeGiftOrderData(call: (ArticleOrdersBean?) -> Unit) {
        val sourceIds = SessionConstants.FeatureConfig.getSessionIds()
        // When the user is not logged in or has no stored session ids, no request is sent and page
        // 1 loads with paid orders only.
        if (!SessionConstants.FeatureConfig.isLogin() || sourceIds.isNullOrEmpty()) {
            call.invoke(null)
            return
        }
        val params = mutableMapOf<String, String?>()
        params["sessionids"] = sourceIds
        HttpManager.request(
            ApiUrls.FREE_GIFT_ORDER_LIST,
            params,
            object : HttpCallback<ArticleOrdersBean?>() {
                override fun onSuccess(result: ArticleOrdersBean?) {
                    if (isDestroy()) {
                        return
                    }
                    // Marks each returned order as a gift. Its create_time is overwritten with the
                    // gift expiry, converted from seconds to milliseconds. A missing gift bean
                    // gives 0, which formats as the epoch.
                    result?.list?.forEach {
                        val giftBean =
                            SessionConstants.FeatureConfig.getFreeGiftBean()
                        // 设置为免费试听的截止时间
                        it.create_time =
                            DateUtils.format(
                                (giftBean?.expire_time ?: 0L) * 1000
                                , "yyyy.MM.dd-HH:mm"
                            )
                        it.isGift = true
                    }
                    call.invoke(result)
                }

                override fun onFailure(code: String, message: String) {
                    ToastUtils.showToast(message)
                    // If the activity is destroyed, the callback is never invoked, so no page-1
                    // order request follows.
                    if (isDestroy()) {
                        return
                    }
                    call.invoke(null)
                }
            }
        )
    }

    /**
     * Works together with the status-bar padding that initView applies to view_top.
     */
    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the floating player that was created in onResume.
        floatAudioView?.onDetach()
    }

    companion object {
        /**
         * Starts the screen without extras. It always begins from page 1.
         */
        fun start(context: Activity) {
            val intent = Intent(context, ArticleOrderMiYuAct::class.java)
            context.startActivity(intent)
        }
    }

    private fun initData() {}


}
