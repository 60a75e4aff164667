/*
 * Shows a course's lesson list in a RecyclerView and decides, on each tap, whether to play a
 * lesson through the host ArticleCourseVideoMiYuAct, toggle pause on the lesson already playing,
 * or refuse it. The host pushes state in through setData, setCurrentPosition and setSuspend. Data
 * given before the view exists is kept in courseVideoBean and currentPosition and applied by
 * initData once onViewCreated runs. A per-session free list is loaded from AppConfig and marks
 * unlocked lessons; showAd can add a lesson to it after a completed reward video and saves it
 * back. The fragment observes EventBroadcaster from onViewCreated until onDestroy.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RewardVideoListener
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleCourseVideoMiYuAct
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleCourseDetailAdapter
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.dialog.SuperVipReceiveResultDialog
import com.ralberen.shadow.advert.AdLauncher
import com.opensource.svgaplayer.SVGAParser
import com.cyralin.llibrary.utils.ActivityUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

/**
 * 视频详情 -目录.
 * 文章类型课程视频详情目录，用于和 [here][ArticleCourseVideoMiYuAct] 交互.
 */
class CourseVideoLessonsMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    companion object {
        fun newInstance(): CourseVideoLessonsMiYuFragment {
            return CourseVideoLessonsMiYuFragment()
        }
    }

    /**
     * Holds the list data plus the current position, pause flag, free list and course bean that
     * the click handler reads back.
     */
    private var articleCourseDetailAdapter: ArticleCourseDetailAdapter? = null
    private var viewLoading: View? = null
    private var viewError: View? = null
    private var viewEmpty: View? = null
    /**
     * -1 means no lesson selected; kept so a position set before the view exists is still applied
     * by initData.
     */
    private var currentPosition = -1

    private var courseVideoBean: CourseVideoBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_video_lessons, container, false)
    }

    /**
     * initView must run before initData, because setData writes into the adapter that initView
     * creates; with the order swapped those null-safe adapter calls would do nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        // Inflated without a parent since the adapter places them itself as its empty view.
        viewLoading = LayoutInflater.from(activity).inflate(R.layout.layout_common_loading_anim, null)
        viewEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_common_empty, null)
        viewError = LayoutInflater.from(activity).inflate(R.layout.layout_common_error, null)
        articleCourseDetailAdapter = ArticleCourseDetailAdapter()
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = articleCourseDetailAdapter
        // The loading view stands in for the empty list until setData swaps in viewEmpty.
        articleCourseDetailAdapter?.emptyView = viewLoading
        articleCourseDetailAdapter?.isUseEmpty(true)
        articleCourseDetailAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // True only when the tapped item's id is in freeList; a null freeList, null id or
                // out-of-range position all give false.
                val isFree = articleCourseDetailAdapter?.data?.getOrNull(position)?.id?.let { freeList?.contains(it) } ?: false
                val courseVideo = articleCourseDetailAdapter?.courseVideoBean
                val serues = courseVideo?.serues

                // Position 0 always gets past this gate; any other row returns silently when it is
                // not free, access is not full and the user is not logged in.
                if (position != 0
                    && !isFree
                    && !AppConfig.isFullAccess()
                    && !LoginHelper.isLogin(activity)) {
                    return
                }

                val isShopping = serues?.is_shopping
                // isPlay below is true when the row is in freeList, is_shopping is "1", is_free is
                // "2", or is_free is "3" with a VIP user; for example is_free "3" for a non-VIP
                // gives false.
                val isB = serues?.is_free

                // 是否可以直接播放, 通过免费或付费, 播放所有, 免高级会员
                val isPlay = (isFree
                                    || isShopping == "1"
                                    || isB == "2"
                                    || isB == "3" && LoginHelper.isVip())

                // 点击当前条目时切换暂停状态
                val playMode = (activity as? ArticleCourseVideoMiYuAct)?.getPlayMode() ?: 0
                // Only a tap on the current row with host play mode 1 or 2 toggles pause; mode 0,
                // which is also the fallback when the host is not ArticleCourseVideoMiYuAct, or 3
                // and above, goes on to the play path.
                if (articleCourseDetailAdapter != null && position == articleCourseDetailAdapter?.currentPosition && playMode > 0 && playMode < 3) {
                    // Comparing with false flips the flag: false becomes true and true becomes
                    // false; the new value is then pushed to the host.
                    articleCourseDetailAdapter?.isSuspend = articleCourseDetailAdapter?.isSuspend == false
                    articleCourseDetailAdapter?.isSuspend?.let { (context as? ArticleCourseVideoMiYuAct)?.setSuspend(it) }
                    articleCourseDetailAdapter?.notifyDataSetChanged()
                    return
                }

                // Position 0 never enters this branch, so the first lesson plays without purchase;
                // under full access a reward ad is offered, otherwise a toast.
                if (!isPlay && position != 0) { // 不可以播放
                    if (AppConfig.isFullAccess()) showAd(position, articleCourseDetailAdapter?.data?.getOrNull(position))
                    else ToastUtils.show("请购买后再观看")
                    return
                }

                (activity as? ArticleCourseVideoMiYuAct)?.playVideo(position, articleCourseDetailAdapter?.data?.getOrNull(position))
                // Selection and pause state are updated after playback starts so the adapter
                // highlights the playing row as unpaused.
                articleCourseDetailAdapter?.currentPosition = position
                articleCourseDetailAdapter?.isSuspend = false
                articleCourseDetailAdapter?.notifyDataSetChanged()
                // Tracks the click with the lesson id and session id.
                EventTracker.getInstance().track("80000280", "page", "", articleCourseDetailAdapter?.data?.getOrNull(position)?.id, serues?.sessionid, "click")
            }
        }

        activity?.let { SVGAParser.shareParser().init(it) }
    }

    private fun initData() {
        // Does nothing when setData was never called before the view was created.
        courseVideoBean?.let {
            setData(it, currentPosition)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    public fun setCurrentPosition(pos: Int) {
        // Stored first so that a later initData still sees the position when the fragment is
        // detached.
        currentPosition = pos
        if (isDetached) {
            return
        }
        articleCourseDetailAdapter?.currentPosition = pos
        articleCourseDetailAdapter?.notifyDataSetChanged()
    }

    public fun setSuspend(isSuspend: Boolean) {
        articleCourseDetailAdapter?.isSuspend = isSuspend
        articleCourseDetailAdapter?.notifyDataSetChanged()
    }
    private var freeList: ArrayList<String?>? = null
    /**
     * The free list is read only while freeList is null, so later calls keep the list from the
     * first session that carried a sessionid.
     */
    public fun setData(d: CourseVideoBean?, pos: Int) {
        if (freeList == null && d?.serues?.sessionid != null) {
            freeList = AppConfig.getFreeList(d.serues?.sessionid)
        }
        courseVideoBean = d
        currentPosition = pos
        if (isDetached) {
            return
        }
        // From here an empty list shows the empty view instead of the loading view.
        articleCourseDetailAdapter?.emptyView = viewEmpty
        articleCourseDetailAdapter?.isUseEmpty(true)
        articleCourseDetailAdapter?.courseVideoBean = d
        // The adapter gets the same list object, so ids added in showAd show up after
        // notifyDataSetChanged without another setData.
        articleCourseDetailAdapter?.freeList = freeList
        articleCourseDetailAdapter?.currentPosition = pos
        articleCourseDetailAdapter?.setNewData(d?.list)
    }

    /**
     * Blocks a second reward video while one is in flight; cleared on error and on a completed
     * close.
     */
    private var isShowAd = false
    fun showAd(position: Int, bean: CourseVideoBean.ListBean?) {
        // Both ids are needed because the lesson id is stored in the free list saved under the
        // session id.
        if (bean?.sessionid.isNullOrEmpty() || bean?.id.isNullOrEmpty()) {
            return
        }
        try {
            // Only a BaseActivity host can show the ad; any other host makes the call a no-op.
            val context = (context as? BaseActivity)
            if (context != null) {
                if (isShowAd) return
                isShowAd = true
                // Progress dialog covers ad loading and is dismissed in onAdShow or onAdError.
                context.showDialog()
                EventTracker.getInstance().track("80000356", "page", "", "", "5", "click")
                AdLauncher.showRewardVideoWithCallback(context, "rewardvideonormal", "laspjlsp", object : RewardVideoListener {
                    override fun onAdShow() {
                        EventTracker.getInstance().track("80000356", "page", "", "", "5", "show")
                        if (ActivityUtils.isContextDestroyed(this@CourseVideoLessonsMiYuFragment.context)) {
                            return
                        }
                        context.dismissDialog()
                    }

                    override fun onAdClose(isAss: Boolean) {
                        EventTracker.getInstance().track("80000356", "page", "", "", "5", "close")
                        // An incomplete view is handled like an error: the flag is cleared and a
                        // retry dialog is offered.
                        if (!isAss) {
                            onAdError(null)
                            return
                        }


                        // 领取成功
                        isShowAd = false
                        // The unlock is only recorded for logged-in users; otherwise the retry
                        // button restarts the ad only once the user has logged in.
                        if (LoginHelper.isLogin(context)) {
                            freeList?.add(bean?.id)
                            AppConfig.saveFreeList(bean?.sessionid, freeList)
                            if (ActivityUtils.isActivityDestroyed(context)) {
                                return
                            }
                            // Redraws so the row shows as unlocked; the dialog's button then plays
                            // it with the same steps as a normal tap.
                            articleCourseDetailAdapter?.notifyDataSetChanged()
                            EventTracker.getInstance().track("80000357", "page", "", "", "5", "show")
                            SuperVipReceiveResultDialog.Builder(context).create(false)
                                .setText("领取成功", "获取课程权益", "我知道了")
                                .setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener {
                                    override fun onCall() {
                                        (activity as? ArticleCourseVideoMiYuAct)?.playVideo(position, articleCourseDetailAdapter?.data?.getOrNull(position))
                                        articleCourseDetailAdapter?.currentPosition = position
                                        articleCourseDetailAdapter?.isSuspend = false
                                        articleCourseDetailAdapter?.notifyDataSetChanged()
                                    }
                                }).show()
                        } else {
                            if (ActivityUtils.isActivityDestroyed(context)) {
                                return
                            }
                            SuperVipReceiveResultDialog.Builder(context).create(true)
                                .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                                .setOnCallFailListener(object : SuperVipReceiveResultDialog.OnCallFailListener {
                                    override fun onCall(dialog: SuperVipReceiveResultDialog.Builder?) {
                                        if (LoginHelper.isLogin(context)) {
                                            showAd(position, bean)
                                            dialog?.dismiss()
                                        }
                                    }
                                }).show()
                        }
                    }

                    override fun onAdError(msg: String?) {
                        // Cleared before the destroyed-context check so a later tap can start a
                        // new attempt even when no dialog is shown.
                        isShowAd = false
                        if (ActivityUtils.isContextDestroyed(this@CourseVideoLessonsMiYuFragment.context)) {
                            return
                        }
                        context.dismissDialog()
                        SuperVipReceiveResultDialog.Builder(context).create(true) // 领取失败
                            .setText("领取失败", "观看视频广告，可重新领取会员特权", "重新领取")
                            .setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener {
                                override fun onCall() {
                                    // Retry runs the whole flow again, including the isShowAd
                                    // guard and the progress dialog.
                                    showAd(position, bean)
                                }
                            }).show()
                    }
                })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        if (arg !is EventMessage) return
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addObserver in onViewCreated so the broadcaster keeps no reference to a
        // destroyed fragment.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
