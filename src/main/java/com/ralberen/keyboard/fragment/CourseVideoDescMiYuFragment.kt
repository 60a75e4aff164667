/*
 * Shows a course video's description as a list whose header holds two lesson-count labels and
 * whose rows come from the bean's description images. setData always stores the bean first, so a
 * bean given before the view exists is applied by initData once onViewCreated has built the header
 * and adapter. The list's empty slot shows a loading view until setData swaps in the empty-state
 * view. The fragment listens to the shared event broadcaster from view creation until onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.ralberen.keyboard.adapter.ArticleCourseVideoDesAdapter
import com.ralberen.keyboard.bean.CourseVideoBean
import kotlinx.android.synthetic.main.fragment_course_video_desc.*
import java.util.Observable
import java.util.Observer

/**
 * @Desc :视频详情
 */
class CourseVideoDescMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    /**
     * Null until initView runs, and setData reaches it only through ?., so a call made earlier
     * leaves the list untouched.
     */
    var articleCourseVideoDesAdapter: ArticleCourseVideoDesAdapter? = null
    private var timeProcessText: TextView? = null
    private var timeTotalText: TextView? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var loadingView: View? = null
    private var courseVideoBean: CourseVideoBean? = null

    companion object {
        /**
         * Takes no arguments; the content arrives later through setData.
         */
        fun newInstance(): CourseVideoDescMiYuFragment {
            val fragment = CourseVideoDescMiYuFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_video_desc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // Paired with deleteObserver in onDestroy, which ends the subscription.
        EventBroadcaster.getInstance().addObserver(this);
    }

    private fun initView() {
        loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null);
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty, null);
        errorView = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null);

        val topView = LayoutInflater.from(activity).inflate(R.layout.layout_course_video_desc_top, null)
        timeTotalText = topView.findViewById(R.id.tv_time_total)
        timeProcessText = topView.findViewById(R.id.tv_time_process)

        articleCourseVideoDesAdapter = ArticleCourseVideoDesAdapter();

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true

        recycler_view?.apply {
            this.isNestedScrollingEnabled = false
        }
        recycler_view?.apply {
            this.layoutManager = LinearLayoutManager(activity)
        }
        recycler_view?.apply {
            this.adapter = articleCourseVideoDesAdapter
        }

        // The loading view is shown in the empty slot until data arrives
        articleCourseVideoDesAdapter?.setHeaderView(topView)
        articleCourseVideoDesAdapter?.setEmptyView(loadingView)
        articleCourseVideoDesAdapter?.setEmptyEnabled(true)
    }

    private fun initData() {
        // Applies a bean that setData stored before the header labels and adapter existed.
        courseVideoBean?.let {
            setData(it)
        }
    }

    override fun onClick(clickView: View?) {
        val id = clickView?.id
        when (id) {

        }
    }

    fun setData(bean: CourseVideoBean?) {
        this.courseVideoBean = bean
        // The bean is already stored, so returning here still keeps it for a later initData.
        if (isDetached) return
        articleCourseVideoDesAdapter?.setEmptyView(emptyView)
        articleCourseVideoDesAdapter?.setEmptyEnabled(true)


        // Both labels show the number of entries in bean.list: three entries give "3课时", and a
        // null bean or list gives "0课时".
        this.timeTotalText?.setText("${bean?.list?.size ?: 0}课时")
        this.timeProcessText?.setText("${bean?.list?.size ?: 0}课时")
        articleCourseVideoDesAdapter?.setData(bean?.serues?.des_image)
    }

    /**
     * as? turns any argument that is not an EventMessage into null, so only event messages reach
     * the block.
     */
    override fun update(o: Observable?, arg: Any?) {
        (arg as? EventMessage)?.let {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBroadcaster.getInstance().deleteObserver(this);
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
