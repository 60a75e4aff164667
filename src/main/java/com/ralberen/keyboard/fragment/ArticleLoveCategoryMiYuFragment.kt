/*
 * Shows two short article lists, examples and analysis, plus five stage images that each open a
 * category screen. onViewCreated wires the views and then requests both lists. The callbacks keep
 * the full list in examplesData or analysisData but show only the first three rows, and the "more"
 * buttons pass the full list on. The fragment registers with EventBroadcaster so other screens can
 * push replacement lists, and it unregisters in onDestroy. After a failed load a list shows an
 * error view, and its reload button sends the same request again.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleAnalysisMiYuAct
import com.ralberen.keyboard.activity.ArticleExampleMiYuAct
import com.ralberen.keyboard.activity.ArticleLoveMiYuAct
import com.ralberen.keyboard.adapter.ArticleAnalysisAdapter
import com.ralberen.keyboard.adapter.ArticleExamplesAdapter
import com.ralberen.keyboard.bean.ArticleBean
import com.ralberen.keyboard.bean.ArticleLoveCategoryBean
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_article_love_category.*
import java.util.Observable
import java.util.Observer

/**
 * Implements Observer so the shared EventBroadcaster can deliver EventMessage objects to update().
 */
class ArticleLoveCategoryMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    /**
     * The placeholder views are inflated once in initView and reused as the adapters' empty views;
     * the error views carry a reload listener.
     */
    private var viewErrorAnalysis: View? = null
    private var viewEmptyAnalysis: View? = null
    private var viewErrorExamples: View? = null
    private var viewEmptyExamples: View? = null
    /**
     * Holds the full analysis list from the last successful load or event, while the adapter gets
     * only its first three items; it stays null until a load succeeds.
     */
    private var analysisData: List<ArticleBean>? = null
    private var articleAnalysisAdapter: ArticleAnalysisAdapter? = null
    private var articleExamplesAdapter: ArticleExamplesAdapter? = null
    /**
     * Full examples list, kept the same way as analysisData.
     */
    private var examplesData: List<ArticleBean>? = null

    companion object {
        fun newInstance() =
                ArticleLoveCategoryMiYuFragment()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_article_love_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so the adapters and placeholder views exist before any response
        // callback uses them.
        initView()
        initData()

        // Paired with deleteObserver in onDestroy.
        EventBroadcaster.getInstance().addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Resumes the image loads that were paused in onPause.
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        // Stops image loading while the fragment is not in the foreground.
        Glide.with(this).pauseRequests()
    }

    private fun initView() {
        iv_love_step1?.setOnClickListener(this)
        iv_love_step2?.setOnClickListener(this)
        iv_love_step3?.setOnClickListener(this)
        iv_love_step4?.setOnClickListener(this)
        iv_love_step5?.setOnClickListener(this)
        tv_examples_more?.setOnClickListener(this)
        tv_analysis_more?.setOnClickListener(this)

        // Inflated with no parent, then handed to the adapter as its empty view.
        viewEmptyExamples = LayoutInflater.from(activity)
            .inflate(R.layout.layout_common_empty, null)
        viewErrorExamples = LayoutInflater.from(activity)
            .inflate(R.layout.layout_common_error, null)

        // Reload sends the examples request again (type "1").
        viewErrorExamples?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener {
            loadArticles("1")
        }

        articleExamplesAdapter = ArticleExamplesAdapter()
        // Together with nested scrolling turned off, auto-measure lets the list size itself to its
        // few rows.
        recycler_view_examples?.layoutManager = LinearLayoutManager(activity).apply {
            isSmoothScrollbarEnabled = true
            isAutoMeasureEnabled = true
        }
        recycler_view_examples?.setHasFixedSize(true)
        recycler_view_examples?.isNestedScrollingEnabled = false
        recycler_view_examples?.adapter = articleExamplesAdapter

        viewEmptyAnalysis = LayoutInflater.from(activity)
            .inflate(R.layout.layout_common_empty, null)
        viewErrorAnalysis = LayoutInflater.from(activity)
            .inflate(R.layout.layout_common_error, null)

        // Reload sends the analysis request again (type "2").
        viewErrorAnalysis?.findViewById<View>(R.id.layout_error_reload)?.setOnClickListener {
            loadArticles("2")
        }

        articleAnalysisAdapter = ArticleAnalysisAdapter()
        recycler_view_analysis?.layoutManager = LinearLayoutManager(activity).apply {
            isSmoothScrollbarEnabled = true
            isAutoMeasureEnabled = true
        }
        recycler_view_analysis?.setHasFixedSize(true)
        recycler_view_analysis?.isNestedScrollingEnabled = false
        recycler_view_analysis?.adapter = articleAnalysisAdapter
    }

    /**
     * Both requests are sent at once, and their responses can arrive in either order.
     */
    fun initData() {
        loadArticles("1")
        loadArticles("2")
    }

    /**
     * Reloads only the examples list and leaves the analysis list as it is.
     */
    fun refreshExamplesData() {
        loadArticles("1")
    }


    /**
     * Each stage image builds a new ListBean with tag_id "1" to "5", in image order, and a fixed
     * name, then starts ArticleLoveMiYuAct. activity?.apply skips the click when no activity is
     * attached.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_love_step1 -> {
                activity?.apply {
                    val selectedListBean = ArticleLoveCategoryBean.ListBean()
                    with(selectedListBean) {
                        tag_id = "1"
                        tag_name = "单身期"
                    }
                    ArticleLoveMiYuAct.start(this, selectedListBean)
                }
            }
            R.id.iv_love_step2 -> {
                activity?.apply {
                    val selectedListBean = ArticleLoveCategoryBean.ListBean()
                    with(selectedListBean) {
                        tag_id = "2"
                        tag_name = "追求期"
                    }
                    ArticleLoveMiYuAct.start(this, selectedListBean)
                }
            }
            R.id.iv_love_step3 -> {
                activity?.apply {
                    val selectedListBean = ArticleLoveCategoryBean.ListBean()
                    with(selectedListBean) {
                        tag_id = "3"
                        tag_name = "恋爱期"
                    }
                    ArticleLoveMiYuAct.start(this, selectedListBean)
                }
            }
            R.id.iv_love_step4 -> {
                activity?.apply {
                    val selectedListBean = ArticleLoveCategoryBean.ListBean()
                    with(selectedListBean) {
                        tag_id = "4"
                        tag_name = "失恋期"
                    }
                    ArticleLoveMiYuAct.start(this, selectedListBean)
                }
            }
            R.id.iv_love_step5 -> {
                activity?.apply {
                    val selectedListBean = ArticleLoveCategoryBean.ListBean()
                    with(selectedListBean) {
                        tag_id = "5"
                        tag_name = "婚后期"
                    }
                    ArticleLoveMiYuAct.start(this, selectedListBean)
                }
            }
            R.id.tv_examples_more -> {
                activity?.apply {
                    // Passes the full stored list, not just the three rows shown.
                    ArticleExampleMiYuAct.start(this, examplesData as ArrayList<ArticleBean>?)
                }
            }
            R.id.tv_analysis_more -> {
                activity?.apply {
                    ArticleAnalysisMiYuAct.start(this, analysisData as ArrayList<ArticleBean>?)
                }
            }
            else -> {
            }
        }
    }

    // articleType "1" fills the examples list, any other type the analysis list
    private fun loadArticles(articleType: String) {
        // Always asks for page 1 with 15 items, so a "more" screen gets at most 15 articles.
        val params = mapOf<String, String>(
            "articleType" to articleType,
            "page" to "1",
            "pageSize" to "15"
        )

        HttpManager.request(
            ApiUrls.ARTICLE_LIST,
            params,
            false,
            true,
            true,
            object : HttpCallback<List<ArticleBean>>() {
                override fun onSuccess(data: List<ArticleBean>?) {
                    // Responses that arrive after the fragment is detached are dropped.
                    if (isDetached) {
                        return
                    }

                    if (articleType == "1") {
                        examplesData = data
                        // The empty view is set on success so that a null or empty list shows the
                        // empty placeholder. The minimum height is then reset to 0, undoing the
                        // 300dp set after a failure.
                        articleExamplesAdapter?.setEmptyView(viewEmptyExamples)
                        articleExamplesAdapter?.isCollect = true
                        recycler_view_examples?.setMinimumHeight(DensityUtils.dp2px(0))
                        // For example, 15 returned items show as 3 rows, and null data clears the
                        // list.
                        articleExamplesAdapter?.setNewData(data?.take(3))
                    } else {
                        analysisData = data
                        articleAnalysisAdapter?.setEmptyView(viewEmptyAnalysis)
                        articleAnalysisAdapter?.isCollect = true
                        recycler_view_analysis?.setMinimumHeight(DensityUtils.dp2px(0))
                        articleAnalysisAdapter?.setNewData(data?.take(3))
                    }
                }

                override fun onFailure(code: String, message: String) {
                    // The toast appears before the detach check, so it shows even when the list is
                    // not updated.
                    ToastUtils.showToast(message)

                    if (isDetached) {
                        return
                    }

                    if (articleType == "1") {
                        // A 300dp minimum height gives the error view room when the list has no
                        // rows.
                        recycler_view_examples?.setMinimumHeight(DensityUtils.dp2px(300))
                        articleExamplesAdapter?.setEmptyView(viewErrorExamples)
                        articleExamplesAdapter?.isCollect = true
                        // Clearing the data makes the adapter show the error view set just above.
                        articleExamplesAdapter?.setNewData(null)
                    } else {
                        recycler_view_analysis?.setMinimumHeight(DensityUtils.dp2px(300))
                        articleAnalysisAdapter?.setEmptyView(viewErrorAnalysis)
                        articleAnalysisAdapter?.isCollect = true
                        articleAnalysisAdapter?.setNewData(null)
                    }
                }
            }
        )
    }

    /**
     * Ignores anything that is not an EventMessage.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg !is EventMessage) {
            return
        }

        when (arg.type) {
            31 -> {
                if (arg.data !is String) {
                    return
                }
            }
            47 -> {
                // as? checks only that data is a List; because of type erasure, the element type
                // is not checked at runtime.
                val data = arg.data as? List<ArticleBean>
                if (data != null) {
                    // Replaces the full list, so a later "more" click passes it on. The empty view
                    // and minimum height stay as they were.
                    examplesData = data
                    articleExamplesAdapter?.setNewData(data.take(3))
                }
            }
            48 -> {
                val data = arg.data as? List<ArticleBean>
                if (data != null) {
                    // Same handling as type 47, applied to the analysis list.
                    analysisData = data
                    articleAnalysisAdapter?.setNewData(data.take(3))
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the broadcaster registered in onViewCreated, so update() is no longer
        // called.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
