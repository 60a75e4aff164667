/*
 * Shows two course grids, audio and video, each filled by its own request for the first page of
 * courses. onViewCreated wires the two "more" links and then calls initList once per grid, which
 * sets a two-column grid, turns off nested scrolling, attaches the adapter and sends the request.
 * A successful answer replaces that grid's data, and a failure shows the returned message as a
 * toast. onClick opens the full course list, passing true only for the video link.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCourseMiYuAct
import com.ralberen.keyboard.adapter.ArticleCourseAdapter
import com.ralberen.keyboard.bean.CourseListBean
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.cyralin.llibrary.utils.ToastUtils

/**
 * The articles tab's course page ("恋爱课程"): the first audio and video courses of COURSE_LIST,
 * each list with a "more" link to its whole course list.
 */
class ArticleCourseMiYuFragment : BaseMiYuFragment(), View.OnClickListener {

    /**
     * isVideo is set false only for the audio adapter; the video adapter is left as constructed.
     */
    private val audioAdapter = ArticleCourseAdapter().apply { isVideo = false }
    private val videoAdapter = ArticleCourseAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_audio_more)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_video_more)?.setOnClickListener(this)
        initList(view.findViewById(R.id.recycler_view_audio), audioAdapter, "1")
        initList(view.findViewById(R.id.recycler_view_video), videoAdapter, "2")
    }

    // type "1" lists the audio courses, "2" the video courses
    private fun initList(list: RecyclerView?, adapter: ArticleCourseAdapter, type: String) {
        list?.layoutManager = GridLayoutManager(activity, 2)
        list?.isNestedScrollingEnabled = false
        list?.adapter = adapter
        // Page "1" with size "4" asks for the first four courses only; in the two-column grid they
        // show as two rows of two.
        HttpManager.request(
            ApiUrls.COURSE_LIST,
            mapOf("type" to type, "page" to "1", "size" to "4"),
            object : HttpCallback<CourseListBean>() {
                override fun onSuccess(data: CourseListBean?) {
                    // The answer can arrive after the fragment is detached; then the adapter is
                    // left untouched.
                    if (isDetached) {
                        return
                    }
                    // A null answer passes a null list to setNewData.
                    adapter.setNewData(data?.list)
                }

                override fun onFailure(errorCode: String, errorMessage: String) {
                    ToastUtils.showToast(errorMessage)
                }
            }
        )
    }

    override fun onClick(view: View?) {
        // Without an attached activity a click does nothing.
        val act = activity ?: return
        when (view?.id) {
            R.id.tv_audio_more -> ArticleCourseMiYuAct.start(act)
            // The extra true argument opens the video list; the audio link uses the one-argument
            // call.
            R.id.tv_video_more -> ArticleCourseMiYuAct.start(act, true)
        }
    }
}
