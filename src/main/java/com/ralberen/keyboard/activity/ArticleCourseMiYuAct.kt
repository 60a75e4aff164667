/*
 * Shows a two-column, paged list of audio or video courses, chosen by an intent extra, with
 * pull-to-refresh, load-more, swappable loading/empty/error placeholders and a floating audio
 * mini-player. Every load goes through getArticleExampleData, whose single callback updates the
 * adapter and currentIndex. Pull-to-refresh, the error view's reload button and broadcast event
 * type 19 all request page 1, while load-more requests currentIndex + 1. The activity registers
 * itself with EventBroadcaster in onCreate and removes itself in onDestroy.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleCourseItemAdapter
import com.ralberen.keyboard.article.widget.BaseFloatAudioMiYuView
import com.ralberen.keyboard.article.widget.FloatAudioPlayerMiYuView
import com.ralberen.keyboard.bean.CourseListBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.view.DefaultLoadMoreView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_article_course.*
import java.util.Observable
import java.util.Observer

/** 文章课程列表  **/
class ArticleCourseMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Read once from the intent in initView before the first request; it picks the request type
     * ("2" video, "1" audio), the title, the page tag and the adapter mode.
     */
    private var isVideo = false

    private var articleCourseAdapter: ArticleCourseItemAdapter? = null
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    /**
     * Last page that loaded successfully, since only onSuccess writes it. After pages 1 and 2
     * load, load-more asks for 3; if 3 fails this stays 2, so the retry asks for 3 again.
     */
    private var currentIndex = 1

    /** The mini-player of the lesson that plays on after its detail screen closed. */
    private var floatAudioView: BaseFloatAudioMiYuView? = null

    companion object {
        private const val IS_VIDEO = "is_video"

        /**
         * With the default isVideo = false the audio list opens.
         */
        fun start(activity: Activity, isVideo: Boolean = false) {
            val intent = Intent(activity, ArticleCourseMiYuAct::class.java)
            intent.putExtra(IS_VIDEO, isVideo)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_course)

        initView()
        initData()
        // Lets update() trigger reloads; deleteObserver in onDestroy undoes this.
        EventBroadcaster.getInstance().addObserver(this)

        EventTracker.getInstance().track("80000258", "page", "", "", "", "show")

    }

    override fun onResume() {
        super.onResume()

        // Image loads are paused in onPause and resumed here, so they only run while the screen is
        // in the foreground.
        Glide.with(this).resumeRequests()
        // Created on the first resume and reused afterwards; onDetach in onDestroy releases it.
        floatAudioView = floatAudioView ?: FloatAudioPlayerMiYuView(this)
        floatAudioView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
        floatAudioView?.onPause()
    }

    private fun initView() {
        intent?.let {
            isVideo = it.getBooleanExtra(IS_VIDEO, false)
        }

        AppConfig.FeatureFlags.setPageTag(if (isVideo) "laspcp" else "laypcp")

        initActionbar(false, if (isVideo) "视频课程" else "音频课程")
        ff_top?.setBackgroundResource(R.color.transparent)
        updateTitleTextBold(true)
        updateTitleTextSize(18f)
        updateBackground(R.color.transparent)
        updateTitleTextColor(AppUtil.getAppContext().resources.getColor(R.color.color_333333))
        updateBackTextColor(R.color.transparent)
        updateBackImage(R.drawable.ic_common_back_black)
        setActionbarBottomLineVisible(View.GONE)
        setActionBarRightContent("我的收藏", this)

        // Needed because isTranslucentStatusBar returns true, so content would otherwise sit under
        // the status bar.
        if (view_top != null) {
            ScreenUtils2.setStatusBarPadding(AppUtil.getContext(), view_top)
        }

        smart_refresh_layout?.setOnRefreshListener {
            getArticleExampleData(1)
        }

        // Inflated once without a parent and reused as the adapter's empty view: loading until the
        // first response, then empty after page 1 succeeds, or error after page 1 fails.
        loadingView = LayoutInflater.from(this).inflate(R.layout.layout_common_loading_anim,null)
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_common_empty, null)
        errorView = LayoutInflater.from(this).inflate(R.layout.layout_common_error, null)
        // Routes the reload button to onClick.
        errorView?.findViewById<View>(com.donkingliang.imageselector.R.id.layout_error_reload)?.setOnClickListener(this)

        articleCourseAdapter = ArticleCourseItemAdapter()
        articleCourseAdapter?.isVideo = isVideo
        articleCourseAdapter?.setEnableLoadMore(true)
        articleCourseAdapter?.setLoadMoreView(DefaultLoadMoreView())
        articleCourseAdapter?.setOnLoadMoreListener(
            { getArticleExampleData(currentIndex + 1) },
            recycler_view
        )
        // Two items per row.
        recycler_view?.layoutManager = GridLayoutManager(this, 2)
        recycler_view?.adapter = articleCourseAdapter
        articleCourseAdapter?.setEmptyView(loadingView)
        articleCourseAdapter?.isUseEmpty(true)
    }

    private fun initData() {
        getArticleExampleData(1)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.actionbar_right_container ->{  //收藏文章

                ArticleCollectSingleMiYuAct.start(this, 2)

            }
            com.donkingliang.imageselector.R.id.layout_error_reload ->{     //重新加载
                // Swaps the error view back to the loading view before requesting again.
                articleCourseAdapter?.setEmptyView(loadingView)
                articleCourseAdapter?.isUseEmpty(true)
                getArticleExampleData(1)
            }
            else -> {}
        }
    }

    /**
     * 请求数据
     */
    private fun getArticleExampleData(page: Int) {
        // All parameters are sent as strings, with 15 items per page.
        val map = mapOf(
            "type" to if (isVideo) "2" else "1",
            "page" to page.toString(),
            "size" to "15"
        )
        HttpManager.request(
            ApiUrls.COURSE_LIST,
            map,
            object : HttpCallback<CourseListBean>() {
                override fun onSuccess(data: CourseListBean?) {
                    // The response can arrive after the activity is destroyed; views are then left
                    // alone.
                    if (isDestroy) {
                        return
                    }

                    currentIndex = page

                    // Page 1 replaces the whole list. A null list is passed on to setNewData
                    // unchanged.
                    if (page == 1) {
                        smart_refresh_layout?.finishRefresh()
                        articleCourseAdapter?.setEmptyView(emptyView)
                        articleCourseAdapter?.isUseEmpty(true)
                        articleCourseAdapter?.setNewData(data?.list)
                    } else {
                        // Later pages append, with the placeholder turned off so a short page
                        // never shows the empty view.
                        articleCourseAdapter?.isUseEmpty(false)
                        data?.list?.let {
                            articleCourseAdapter?.addData(it)
                        }
                    }

                    // Load-more stops only on an empty or missing list. A last page of 7 items
                    // still gets loadMoreComplete, so one more request returns 0 items and then
                    // calls loadMoreEnd.
                    val size = data?.list?.size ?: 0
                    if (size > 0) {
                        articleCourseAdapter?.loadMoreComplete()
                    } else {
                        articleCourseAdapter?.loadMoreEnd()
                    }
                }

                override fun onFailure(errorCode: String, errorMessage: String) {
                    // The toast is shown before the destroyed check, so it appears even after the
                    // screen is gone.
                    ToastUtils.showToast(errorMessage)
                    if (isDestroy) {
                        return
                    }

                    if (page == 1) {
                        smart_refresh_layout?.finishRefresh()
                        articleCourseAdapter?.setEmptyView(errorView)
                        articleCourseAdapter?.isUseEmpty(true)
                        // Clears the data so the error view is what shows.
                        articleCourseAdapter?.setNewData(null)
                    } else {
                        articleCourseAdapter?.isUseEmpty(false)
                        // currentIndex is not advanced, so the next load-more repeats the same
                        // page.
                        articleCourseAdapter?.loadMoreFail()
                    }
                }
            }
        )
    }

    override fun update(o: Observable?, arg: Any?) {
        // Arguments that are not an EventMessage are ignored.
        val event = arg as? EventMessage ?: return

       when(event.getType()){
           // Reloads from page 1, which also resets currentIndex once it succeeds.
           19 ->{
               getArticleExampleData(1)
           }
           else -> {

           }
       }
    }

    override fun onDestroy() {

        // Tracked before super.onDestroy and before the observer and floating view are released.
        EventTracker.getInstance().track("80000258", "page", "", "", "", "click")

        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this)
        floatAudioView?.onDetach()
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    override fun isDarkModel(): Boolean {
        return true
    }
}
