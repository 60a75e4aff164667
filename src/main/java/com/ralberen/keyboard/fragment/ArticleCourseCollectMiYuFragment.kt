/*
 * Shows the user's collected courses in a two-column grid that loads from the network and can be
 * refreshed by pulling down. When the view is created, it builds the adapter and the loading,
 * empty and error placeholder views, then fetches the list once. Later fetches come from a pull,
 * from the error view's reload button, or from a type-19 event received through the shared
 * EventBroadcaster. The adapter's placeholder follows the request state: the loading view before a
 * response, the empty view after a success, and the error view, with cleared data, after a
 * failure. The fragment registers as an observer when its view is created and unregisters in
 * onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCollectSingleMiYuAct
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.adapter.ArticleCourseItemAdapter
import com.ralberen.keyboard.bean.CourseCollectBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

/**
 * Serves as the click listener for its placeholder buttons and as a java.util.Observer of app-wide
 * events.
 */
class ArticleCourseCollectMiYuFragment : BaseMiYuFragment(), View.OnClickListener , Observer{

    companion object {
        fun newInstance(): ArticleCourseCollectMiYuFragment {
            val fragment = ArticleCourseCollectMiYuFragment()
            return fragment
        }
    }

    /**
     * Placeholder views are inflated without a parent in initView, and the adapter shows one of
     * them at a time as its empty view, depending on request state.
     */
    private var view_empty: View? = null
    private var view_loading: View? = null
    private var view_error: View? = null

    private var articleCourseAdapter: ArticleCourseItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article_course_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because it creates the adapter and placeholders that
        // getCourseCollectData writes to; with a null adapter those safe calls would silently do
        // nothing.
        initView()
        initData()


        // java.util.Observable skips an observer it already holds, so a recreated view on the same
        // instance does not register twice; the matching removal is in onDestroy rather than
        // onDestroyView.
        EventBroadcaster.getInstance().addObserver(this);
    }

    override fun onResume() {
        super.onResume()
        // Glide loads tied to this fragment resume here and pause in onPause, so image requests
        // stop while the fragment is not in the foreground.
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    private fun initView(){
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                ?.setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        getCourseCollectData()
                    }
                })

        view_loading = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        view_empty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty_and_bt, null)

        view_empty?.findViewById<TextView>(R.id.layout_empty_title)?.also {
            it.text = "您还没有收藏课程哦~"
        }
        view_empty?.findViewById<TextView>(R.id.layout_empty_add)?.also {
            it.text = "去看看"
        }
        // Besides its label, this button routes to the layout_empty_add branch of onClick.
        view_empty?.findViewById<TextView>(R.id.layout_empty_add)?.also {
            it.setOnClickListener(this)
        }

        view_error = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)

        val view_footer = LayoutInflater.from(activity).inflate(R.layout.layout_common_footer, null)
        view_error?.findViewById<View>(R.id.layout_error_reload)?.also {
            it.setOnClickListener(this)
        }


        articleCourseAdapter = ArticleCourseItemAdapter()
        articleCourseAdapter?.isVideo = false
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.also {
            it.layoutManager = GridLayoutManager(activity, 2)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.also {
            it.adapter = articleCourseAdapter
        }
        articleCourseAdapter?.addFooterView(view_footer)
        // Until the first response arrives, the loading view fills the list, since
        // isUseEmpty(true) shows the empty view whenever the adapter has no items.
        articleCourseAdapter?.setEmptyView(view_loading)
        articleCourseAdapter?.isUseEmpty(true)



    }

    private fun initData(){
        getCourseCollectData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_error_reload -> {
                // Switching back to the loading view first keeps the error view from lingering
                // while the retry is in flight.
                articleCourseAdapter?.setEmptyView(view_loading)
                articleCourseAdapter?.isUseEmpty(true)
                getCourseCollectData()

            }

            R.id.actionbar_right_container ->{
                // 跳转收藏单个页面
                activity?.let { ArticleCollectSingleMiYuAct.start(it, 2) }
            }

            R.id.layout_empty_add ->{

                // Opens the settings screen and then finishes the host activity, so going back
                // does not return to this list.
                activity?.let {
                    SettingMiYuAct.startDirectSettingActivity(it, 13, 1, -1, "")

                }
                activity?.finish()
            }
        }

    }

    private fun getCourseCollectData() {

        // The request is sent with an empty parameter map.
        var paramsMap = mutableMapOf<String, String>()
        HttpManager.request(ApiUrls.my_course_collect, paramsMap, object : HttpCallback<CourseCollectBean>() {
            override fun onSuccess(t: CourseCollectBean?) {
                // Drops a response that arrives after the fragment has been detached; the later
                // view?. calls also tolerate a destroyed view.
                if (isDetached) {
                    return
                }

                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                        ?.finishRefresh()

                // The empty view is swapped in only now, so a null or empty my_collect shows the
                // empty message instead of the spinner.
                articleCourseAdapter?.setEmptyView(view_empty)
                articleCourseAdapter?.isUseEmpty(true)
                articleCourseAdapter?.setNewData(t?.my_collect)
            }

            override fun onFailure(code: String, message: String) {
                // The toast is shown before the detach check, so it still appears when the
                // fragment is gone.
                ToastUtils.showToast(message)

                if (isDetached) {
                    return
                }

                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                        ?.finishRefresh()

                articleCourseAdapter?.setEmptyView(view_error)
                articleCourseAdapter?.isUseEmpty(true)
                // Clearing the data leaves the adapter with no items, which is what makes the
                // error view visible.
                articleCourseAdapter?.setNewData(null)
            }
        })
    }


    override fun update(o: Observable?, arg: Any?) {

        // Payloads that are not EventMessage instances are ignored.
        if(arg !is EventMessage)
            return

        when (arg.getType()) {
            // 事件类型为 19 时重新加载收藏的课程
            19 -> {
                getCourseCollectData()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
