/*
 * Shows a course's lessons in a RecyclerView and turns taps on them into pause, resume, play or a
 * reward-ad unlock. setData saves its arguments in lastData and pushes the course, free-id list,
 * position and suspend flag into the adapter. initView replays lastData, so data given before the
 * view existed still appears. The fragment observes EventBroadcaster from onViewCreated until
 * onDestroy and redraws when the player reports certain codes for its current item. showAd lets
 * only one reward ad run at a time through isShowAd, and RewardAdListener clears that flag and,
 * for a verified VIP close, saves the lesson id as free.
 */
package com.ralberen.keyboard.article.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.core.VideoPlayerManager
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.RewardVideoListener
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.ArticleCourseDetailAdapter
import com.ralberen.keyboard.article.activity.ArticleAudioDetailMiYuAct
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.dialog.SuperVipReceiveResultDialog
import com.ralberen.keyboard.fragment.BaseMiYuFragment
import com.ralberen.shadow.advert.AdLauncher
import com.opensource.svgaplayer.SVGAParser
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_course_video_lessons.*
import java.util.Observable
import java.util.Observer

/**
 * Built by newInstance with no arguments; all content arrives later through setData, from the host
 * activity or from this class itself.
 */
class ArticleAudioLessonsMiYuFragment : BaseMiYuFragment(), View.OnClickListener, Observer {

    companion object {
        fun newInstance(): ArticleAudioLessonsMiYuFragment = ArticleAudioLessonsMiYuFragment()
    }

    private var articleCourseDetailAdapter: ArticleCourseDetailAdapter? = null

    private var view_error: View? = null
    private var view_loading: View? = null
    private var view_empty: View? = null

    /**
     * Lesson ids that pass the login and trial gate on tap. It is loaded once from AppConfig in
     * setData and grows when a verified reward ad closes for a VIP.
     */
    private var freeList:ArrayList<String>? = null

    // The last data given to setData; a view made after it (first or again) shows it.
    private var lastData: Triple<CourseVideoBean?, Int, Boolean>? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_video_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        EventBroadcaster.getInstance().addObserver(this)
    }

    private fun initView() {
        activity?.let {
            // Skipped when the fragment has no activity; the adapter is still built either way.
            SVGAParser.shareParser().init(it)
        }
        articleCourseDetailAdapter = ArticleCourseDetailAdapter()
        recycler_view?.layoutManager = LinearLayoutManager(activity)
        recycler_view?.adapter = articleCourseDetailAdapter
        // Checks run in a fixed order: the login/free gate, then canPlayItem, then whether the
        // tapped row is the item the player already holds.
        articleCourseDetailAdapter?.setOnItemClickListener { _, _, position ->

            var isFreeId =  articleCourseDetailAdapter?.data?.getOrNull(position)?.id?.let {
                freeList?.contains(it)
            } ?: false

            // Example: position 3 with an id not in freeList, trial disabled and no login ends the
            // tap here. Position 0 always passes this gate.
            if(position != 0 && !isFreeId && !AppConfig.isTrialEnabled() && !LoginHelper.isLogin(activity)) return@setOnItemClickListener

            val cv = articleCourseDetailAdapter?.courseVideoBean
            // When canPlayItem is true the tap never starts playback. Without trial it shows the
            // unlock toast, and with trial it starts the reward-ad flow for that row.
            if (VideoPlayerManager.getInstance().canPlayItem(cv, position)) {
                if(!AppConfig.isTrialEnabled()){
                    ToastUtils.showToast(R.string.article_unlock_tip)
                    return@setOnItemClickListener
                }
                //点击非第一节课显示激励视频
                showAd(position, articleCourseDetailAdapter?.data?.getOrNull(position))
                return@setOnItemClickListener
            }
            val bean = VideoPlayerManager.getInstance().currentItem
            // The same item needs a matching index, a matching id in the course list and the host
            // activity's curPage equal to 2. Then player state 3 pauses and redraws as suspended,
            // state 4 resumes and redraws as not suspended, and any other state does nothing.
            if (bean != null && cv != null && position == VideoPlayerManager.getInstance().currentIndex
                    && bean.id == cv.list?.getOrNull(position)?.id
                    && (activity as? ArticleAudioDetailMiYuAct)?.curPage == 2) {
                when (VideoPlayerManager.getInstance().playerState) {
                    3 -> {
                        //点击的是当前正在播放的视频
                        VideoPlayerManager.getInstance().pause()
                        setData(articleCourseDetailAdapter?.courseVideoBean, position, true)
                    }
                    4 -> {
                        VideoPlayerManager.getInstance().resume()
                        setData(articleCourseDetailAdapter?.courseVideoBean, position, false)
                    }
                }
            } else {
                //点击的不是当前正在播放的视频
                //记录点击audio tab下的列表item的埋点
                EventTracker.getInstance()
                        .track("80000285", "page", "",
                                cv?.list?.getOrNull(position)?.id, cv?.serues?.sessionid,
                                "click")
                (activity as? ArticleAudioDetailMiYuAct)?.playAudio(articleCourseDetailAdapter?.data?.getOrNull(position), position)
                // Keeps the adapter's current isSuspend, with false if the adapter is null, and
                // scrolls the tapped row to the top.
                setData(articleCourseDetailAdapter?.courseVideoBean, position, articleCourseDetailAdapter?.isSuspend
                        ?: false)
                val layoutManager = recycler_view?.layoutManager as? LinearLayoutManager
                layoutManager?.scrollToPositionWithOffset(position, 0)
            }

        }
        // Replays the last setData call, so data given while there was no view, or before the view
        // was made again, is shown on the new adapter.
        lastData?.let { setData(it.first, it.second, it.third) }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed here, not in onDestroyView, so update can still run without a
        // view. Calls through recycler_view use ?. and then do nothing.
        EventBroadcaster.getInstance().deleteObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }


    /**
     * When detached it returns before saving lastData, so that call is not replayed later.
     */
    fun setData(data: CourseVideoBean?, currentPosition: Int, isSuspend: Boolean) {
        if (isDetached) {
            return
        }
        lastData = Triple(data, currentPosition, isSuspend)

        // freeList loads only while it is null and a session id is present. Once loaded, a later
        // course with another session id keeps the first list.
        if(freeList == null){
            data?.serues?.sessionid?.let {
                freeList = AppConfig.loadFreeList(data?.serues?.sessionid)
            }
        }

        articleCourseDetailAdapter?.courseVideoBean = data
        articleCourseDetailAdapter?.freeList = freeList


        articleCourseDetailAdapter?.currentPosition = currentPosition
        articleCourseDetailAdapter?.isSuspend = isSuspend
        articleCourseDetailAdapter?.setNewData(data?.list)
        val layoutManager = recycler_view?.layoutManager as? LinearLayoutManager
        // Every call scrolls the current position to the top, including calls from update and from
        // taps.
        layoutManager?.scrollToPositionWithOffset(currentPosition, 0)
    }

    /**
     * Only EventMessage type 37 is handled, and its data is cast to Int. It redraws only when the
     * adapter row at the player's currentIndex has the same id as the player's currentItem.
     */
    override fun update(observer: Observable?, any: Any?) {
        if (any !is EventMessage) return

        val index = VideoPlayerManager.getInstance().currentIndex
        val bean = VideoPlayerManager.getInstance().currentItem
        val cur = articleCourseDetailAdapter?.data?.getOrNull(index)
        // refresh the list when the state of the playing item changes
        when (any.type) {
            37 -> {
                when (any.data as Int) {
                    // Codes 10 and 13 redraw as not suspended.
                    10, 13 -> {
                        if (cur?.id == bean?.id) {
                            setData(articleCourseDetailAdapter?.courseVideoBean, index, false)
                            val layoutManager = recycler_view?.layoutManager as? LinearLayoutManager
                            layoutManager?.scrollToPositionWithOffset(index, 0)
                        }

                    }
                    // Codes 11, 12 and 15 redraw as suspended. setData still scrolls to the index.
                    11, 12, 15 -> {
                        if (cur?.id == bean?.id) {
                            setData(articleCourseDetailAdapter?.courseVideoBean, index, true)
                        }
                    }

                }
            }
        }
    }


    /**
     * Returns silently when the lesson, its session id or its id is missing, when the context is
     * not a BaseActivity, or while another ad is in progress.
     */
    fun showAd(position:Int, lessonsBean: CourseVideoBean.ListBean?){
        if(lessonsBean == null || lessonsBean.sessionid.isNullOrEmpty() || lessonsBean.id.isNullOrEmpty()){
            return
        }
        try {
            val activity =  context as? BaseActivity ?:return
            if(isShowAd) return
            // The flag is set before the loading dialog and ad request, so a second tap during
            // loading returns at the check above.
            isShowAd = true
            activity.showDialog()
            EventTracker.getInstance().track("80000356",
                    "page", "", "", "5", "click")
            AdLauncher.showRewardVideoWithCallback(activity, "rewardvideonormal", "laypjlsp", RewardAdListener(activity, this, lessonsBean, position))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Holds the activity and fragment directly and keeps the lesson and position from the tap that
     * started the ad.
     */
    private class RewardAdListener(private val activity:BaseActivity, private val fragment: ArticleAudioLessonsMiYuFragment, private val bean: CourseVideoBean.ListBean, private val position:Int) : RewardVideoListener{

        override fun onAdClose(isVerified: Boolean) {
            EventTracker.getInstance().track("80000356",
                    "page", "", "", "5", "close")

            // An unverified close takes the same path as a load error, which also clears isShowAd.
            if(!isVerified){
                onAdError(null)
                return
            }
            fragment.isShowAd = false
            // The VIP check happens at close time. The id is added to freeList and saved under the
            // lesson's session id before the context check, so it is kept even if the screen is
            // gone.
            if(LoginHelper.isVip(activity)){
                fragment.freeList?.add(bean.id)
                AppConfig.saveFreeList(bean.sessionid, fragment.freeList)
                if(ContextUtils.isContextInvalid(fragment.context)){return}
                fragment.articleCourseDetailAdapter?.notifyDataSetChanged()

                EventTracker.getInstance().track("80000357",
                        "page", "", "", "5", "show")
                SuperVipReceiveResultDialog.Builder(activity).create(false).setText("\u9886\u53d6\u6210\u529f", "\u83b7\u53d6\u8bfe\u7a0b\u6743\u76ca", "\u6211\u77e5\u9053\u4e86").setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener{
                    // Plays the unlocked lesson through the host activity and marks it current and
                    // not suspended in the adapter. lastData is left unchanged, so a replay shows
                    // the earlier position.
                    override fun onCall() {

                        if (fragment.activity != null) {
                            val act = fragment.activity as? ArticleAudioDetailMiYuAct
                            act?.playAudio(fragment.articleCourseDetailAdapter?.data?.getOrNull(position), position)
                        }
                        fragment.articleCourseDetailAdapter?.currentPosition = position
                        fragment.articleCourseDetailAdapter?.isSuspend = false
                    }

                }).show()

            }else{
                // Not VIP: the failure dialog's retry starts showAd again only for a logged-in
                // user, and then dismisses the dialog.
                if(ContextUtils.isActivityInvalid(activity)){return}
                SuperVipReceiveResultDialog.Builder(activity).create(true).setText("\u9886\u53d6\u5931\u8d25", "\u89c2\u770b\u89c6\u9891\u5e7f\u544a\uff0c\u53ef\u91cd\u65b0\u9886\u53d6\u4f1a\u5458\u7279\u6743", "\u91cd\u65b0\u9886\u53d6").setOnCallFailListener(object : SuperVipReceiveResultDialog.OnCallFailListener{
                    override fun onCall(builder: SuperVipReceiveResultDialog.Builder?) {
                        if (LoginHelper.isLogin(activity)) {
                            fragment.showAd(position, bean)
                            builder?.dismiss()
                        }
                    }

                }).show()
            }

        }

        /**
         * Clears the flag before the context check, so a later tap can request an ad even after
         * the screen is gone. The retry here calls showAd without a login check.
         */
        override fun onAdError(msg: String?) {
            fragment.isShowAd = false
            if(ContextUtils.isContextInvalid(fragment.context)){return}
            activity.dismissDialog()
            SuperVipReceiveResultDialog.Builder(activity).create(true).setText("\u9886\u53d6\u5931\u8d25", "\u89c2\u770b\u89c6\u9891\u5e7f\u544a\uff0c\u53ef\u91cd\u65b0\u9886\u53d6\u4f1a\u5458\u7279\u6743", "\u91cd\u65b0\u9886\u53d6").setOnCallListener(object : SuperVipReceiveResultDialog.OnCallListener{
                override fun onCall() {
                    fragment.showAd(position, bean)
                }

            }).show()
        }

        /**
         * Dismisses the loading dialog from showAd once the ad appears, but only while the
         * fragment still has a valid context.
         */
        override fun onAdShow() {
            EventTracker.getInstance().track("80000356",
                    "page", "", "", "5", "show")

            if(ContextUtils.isContextInvalid(fragment.context)){return}
            activity.dismissDialog()
        }

    }

    /**
     * Written by showAd and by RewardAdListener. Every close, verified or not, and every error
     * sets it back to false.
     */
    private var isShowAd = false
}
