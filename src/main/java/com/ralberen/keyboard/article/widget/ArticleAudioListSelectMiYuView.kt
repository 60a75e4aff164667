/*
 * A ConstraintLayout that shows a tabbed pager of fragments: a lessons list in every case, plus a
 * recommendation list in the detail page type. setData chooses the fragment list by page type,
 * sets the zoom handle's visibility and whether the pager can be swiped, then posts a main-thread
 * task that gives the fragments to the adapter, feeds the lessons fragment and refreshes the
 * indicator titles. The `fragments` list is shared: the pager adapter shows it and the navigator
 * takes its tab count from it. Vertical drags on the zoom handle go to a TouchListener, and a tips
 * icon toggles a PopupWindow that is built on first use and dismissed on detach.
 */
package com.ralberen.keyboard.article.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.ralberen.keyboard.core.CommonNavigatorAdapter
import com.ralberen.keyboard.core.PagerIndicator
import com.ralberen.keyboard.core.PagerTitleView
import com.ralberen.keyboard.core.VideoPlayerManager
import com.ralberen.biz.utils.ClickUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.CommonFragmentAdapter
import com.ralberen.keyboard.article.fragment.ArticleAudioLessonsMiYuFragment
import com.ralberen.keyboard.article.fragment.ArticleAudioRecommendMiYuFragment
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.util.MainHandler
import com.ralberen.keyboard.view.magicindicator.CommonNavigator
import com.ralberen.keyboard.view.magicindicator.LinePagerIndicator
import com.ralberen.keyboard.view.magicindicator.ViewPagerHelper
import com.ralberen.keyboard.view.magicindicator.scale.ScaleTransitionPagerTitleView
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import kotlinx.android.synthetic.main.dialog_article_tips.view.*
import kotlinx.android.synthetic.main.layout_article_audio_list_select.view.*

class ArticleAudioListSelectMiYuView(
    val mContext: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(mContext, attrs) {
    // Stays detail until setData changes it; initView reads it during construction, so the zoom
    // handle starts invisible.
    var curPageType = ARTICLE_AUDIO_DETAIL
    var commonFragmentAdapter: CommonFragmentAdapter? = null
    // Empty at construction, so neither pager nor navigator shows a page until setData's posted
    // task runs; setData replaces the list rather than changing it, so the adapter must be given
    // the new list again.
    var fragments = mutableListOf<Fragment>()
    // Created once per view and put into both list shapes, so every setData call reuses the same
    // lessons fragment.
    var lessonsFragment: ArticleAudioLessonsMiYuFragment = ArticleAudioLessonsMiYuFragment.newInstance()
    var commonNavigator: CommonNavigator? = null
    var touchListener: TouchListener? = null
    var popupWindow: PopupWindow? = null
    var courseBean: CourseVideoBean? = null
    var curPos = -1
    // Stamped when the popup is dismissed; the tips click handler ignores clicks within 100 ms of
    // it.
    var popupWindowShowTime = 0L

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_article_audio_list_select, this)
        initView()
    }

    companion object {
        const val ARTICLE_AUDIO_DETAIL = 1 // 详情页
        const val ARTICLE_AUDIO_PLAY = 2 // 播放页
    }

    // Nothing appears in the pager until this is called at least once after construction.
    fun setData(
        type: Int,
        courseBean: CourseVideoBean?,
        position: Int,
        touchListener: TouchListener
    ) {
        this.curPageType = type
        this.curPos = position
        this.courseBean = courseBean
        this.touchListener = touchListener
        // PLAY gives [lessons]; any other type, detail included, gives [lessons, recommend].
        if (curPageType == ARTICLE_AUDIO_PLAY) {
            fragments = mutableListOf(lessonsFragment)
        } else {
            // With a null courseBean or series, null is passed as the session id.
            val recommendFragment = ArticleAudioRecommendMiYuFragment.newInstance(
                courseBean?.serues?.sessionid)
            fragments = mutableListOf(lessonsFragment, recommendFragment)
        }

        iv_zoom?.visibility = if (curPageType == ARTICLE_AUDIO_DETAIL) View.INVISIBLE
        else View.VISIBLE

        // Swiping between pages is allowed only in the detail type.
        view_pager?.setTouchable(curPageType == ARTICLE_AUDIO_DETAIL)
        // Posted, so the adapter, the lessons data and the titles are updated together after the
        // current main-thread message; showAd is read from the player state when the task runs,
        // not when setData is called.
        MainHandler.getHandler().post {
            val showAd = VideoPlayerManager.getInstance().getPlayerState() != 3
            commonFragmentAdapter?.setFragments(fragments)
            lessonsFragment.setData(courseBean, curPos, showAd)
            // Rebuilds the titles so the catalog count reflects the new courseBean.
            commonNavigator?.adapter?.notifyDataSetChanged()
        }
    }

    private fun initView() {
        // The cast requires the context to be a BaseActivity; any other Context throws
        // ClassCastException while the view is being constructed.
        commonFragmentAdapter =
            CommonFragmentAdapter((mContext as BaseActivity).supportFragmentManager)
        commonFragmentAdapter?.setFragments(fragments)
        view_pager?.offscreenPageLimit = 2
        view_pager?.adapter = commonFragmentAdapter
        initIndicator()
        iv_zoom?.visibility = if (curPageType == ARTICLE_AUDIO_DETAIL) View.INVISIBLE
        else View.VISIBLE
        // Compares rawY between consecutive events: rawY 300 then 315 gives diff 15, so downSlide
        // fires; 300 then 285 gives -15 and upSlide. ClickUtils.isFastClick can suppress a call,
        // and returning true consumes every event.
        iv_zoom?.setOnTouchListener(object : OnTouchListener {
            private var lastY = 0
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> lastY = event.rawY.toInt()
                    MotionEvent.ACTION_MOVE -> {
                        val y = event.rawY.toInt()
                        val diff = y - lastY
                        // Reset on each move, so diff is per event rather than total; a drag of 5
                        // px per event never fires.
                        lastY = y
                        if (diff > 10) {
                            if (!ClickUtils.isFastClick()) {
                                touchListener?.downSlide()
                            }
                        } else if (diff < -10) {
                            if (!ClickUtils.isFastClick()) {
                                touchListener?.upSlide()
                            }
                        }
                    }
                }
                return true
            }
        })
        iv_tips?.setOnClickListener {
            // An outside tap on the icon dismisses the showing popup and stamps the time, so the
            // click that follows is dropped instead of reopening it.
            if ((System.currentTimeMillis() - popupWindowShowTime) < 100) {
                return@setOnClickListener
            }
            // The popup is built and shown on the first click; later clicks only toggle it.
            if (popupWindow == null) {
                val tipsView = LayoutInflater.from(mContext).inflate(R.layout.dialog_article_tips, null)
                tipsView?.apply {
                    tv_tips?.text = "音频均来自网络，如有侵权，请及时联系我们进行协商。"
                }
                val window = PopupWindow(
                    tipsView, DensityUtils.dp2px(260),
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                window.isOutsideTouchable = true
                window.setOnDismissListener {
                    popupWindowShowTime = System.currentTimeMillis()
                }
                // The negative y offset lifts the popup 10 dp up over the icon's bottom edge.
                window.showAsDropDown(iv_tips, 0, -DensityUtils.dp2px(10))
                popupWindow = window
            } else {
                popupWindow?.apply {
                    if (isShowing) {
                        dismiss()
                    } else {
                        showAsDropDown(iv_tips, 0, -DensityUtils.dp2px(10))
                    }
                }
            }
        }
    }

    private fun initIndicator() {
        commonNavigator = CommonNavigator(mContext)
        commonNavigator?.scrollPivotX = 0.5f
        commonNavigator?.margin = DensityUtils.dp2px(6)
        commonNavigator?.setLeftPadding(DensityUtils.dp2px(6))
        commonNavigator?.setRightPadding(DensityUtils.dp2px(6))
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                // Rebuilt on each call; index 0 shows the catalog with courseBean.list's size, or
                // 0 when the bean or list is null. With a single fragment, only the first title is
                // requested.
                val mTitles = mutableListOf("目录(${courseBean?.list?.size ?: 0})", "推荐")

                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.setPadding(
                    DensityUtils.dp2px(3), 0, DensityUtils
                        .dp2px(3), 0)
                // An index beyond the fragment list leaves the title blank.
                if (fragments.size > index) {
                    simplePagerTitleView.text = mTitles.getOrNull(index).orEmpty()
                }
                simplePagerTitleView.textSize = 17f
                simplePagerTitleView.minScale = 0.88f
                simplePagerTitleView.normalColor = resources.getColor(R.color.color_666666)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.color_333333)
                // Tapping a title moves the pager to that page even when swiping is disabled.
                simplePagerTitleView.setOnClickListener { view_pager?.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                indicator.lineWidth = DensityUtils.dp2px(20)
                indicator.lineHeight = DensityUtils.dp2px(4)
                indicator.yOffset = DensityUtils.dp2px(1)

                indicator.roundRadius = ScreenUtils.dp2px(3f)
                indicator.setColors(AppUtil.getContext()
                    .resources.getColor(R.color.indicator_selected_color))
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        magic_indicator?.navigator = commonNavigator
        // Links the pager's scroll and selection to the indicator so the tab highlight follows the
        // page.
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }

    // Receives the slide direction detected on the zoom handle.
    interface TouchListener {
        fun upSlide()
        fun downSlide()
    }

    // Dismisses the popup so it does not stay on screen after this view leaves the window.
    override fun onDetachedFromWindow() {
        popupWindow?.dismiss()
        super.onDetachedFromWindow()
    }
}
