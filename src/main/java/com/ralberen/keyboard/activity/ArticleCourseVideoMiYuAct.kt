/*
 * Plays a course's lessons in a VideoView above a two-page ViewPager holding a description
 * fragment and a lessons fragment, with two tab TextViews kept in step with the pager. onCreate
 * reads the session id, builds the views in code and requests the course detail, whose reply feeds
 * both fragments. The lessons fragment calls playVideo and setSuspend back on this activity, and
 * the activity in turn tells it the current position and the paused state, so playMode and the
 * fragment's pause flag move together. The activity also listens on the event broadcaster to
 * reload the course, and stops playback and unregisters when destroyed.
 */
package com.ralberen.keyboard.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.adapter.CommonFragmentAdapter
import com.ralberen.keyboard.bean.CourseBean
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.constants.SessionConstants
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.fragment.CourseVideoDescMiYuFragment
import com.ralberen.keyboard.fragment.CourseVideoLessonsMiYuFragment
import java.util.Observable
import java.util.Observer

/**
 * A video course: the player on top, the description and the lessons below. The lessons tab
 * decides which lesson may play (free, bought, unlocked by a reward video) and calls
 * [playVideo]; tapping the lesson that is on toggles pause through [setSuspend].
 */
class ArticleCourseVideoMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    companion object {
        /**
         * Serves as both the intent extra key and the request parameter name in getDetailData.
         */
        const val SESSION_ID = "sessionid"

        /** No lesson loaded yet. */
        const val PLAY_MODE_NONE = 0
        const val PLAY_MODE_PLAYING = 1
        const val PLAY_MODE_PAUSED = 2
        /** The lesson played to its end. */
        const val PLAY_MODE_COMPLETED = 3

        /**
         * A null bean starts the screen with a null id, which onCreate then closes at once.
         */
        fun start(context: Activity, bean: CourseBean.CourseItemBean?) {
            start(context, bean?.sessionid)
        }

        fun start(context: Activity, sessionid: String?) {
            val intent = Intent(context, ArticleCourseVideoMiYuAct::class.java)
            intent.putExtra(SESSION_ID, sessionid)
            context.startActivity(intent)
        }
    }

    private var sessionId: String? = null
    private var courseVideo: CourseVideoBean? = null
    /**
     * -1 until a lesson plays; it is passed to the lessons fragment with every reload so the
     * lesson that is on stays marked.
     */
    private var currentPosition = -1
    private var playMode = PLAY_MODE_NONE

    private var videoView: VideoView? = null
    private var viewPager: ViewPager? = null
    private var tabDesc: TextView? = null
    private var tabLessons: TextView? = null
    private val descFragment = CourseVideoDescMiYuFragment.newInstance()
    private val lessonsFragment = CourseVideoLessonsMiYuFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionId = intent.getStringExtra(SESSION_ID)
        // Without a session id there is nothing to request, so the screen closes.
        if (TextUtils.isEmpty(sessionId)) {
            finishSelf()
            return
        }
        setContentView(createContentView())
        EventBroadcaster.getInstance().addObserver(this)
        getDetailData()
    }

    private fun createContentView(): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL

        val video = VideoView(this)
        // The media starts as soon as it is prepared, so a newly set URI plays without a further
        // call.
        video.setOnPreparedListener { it.start() }
        video.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            playMode = PLAY_MODE_COMPLETED
            // The mode stays COMPLETED rather than PAUSED, while the lessons tab is told playback
            // has stopped.
            lessonsFragment.setSuspend(true)
        })
        video.setOnErrorListener { _, _, _ ->
            playMode = PLAY_MODE_NONE
            lessonsFragment.setSuspend(true)
            ToastUtils.show("播放失败")
            // Returning true marks the error handled, so VideoView shows no dialog of its own and
            // does not go on to call the completion listener.
            true
        }
        root.addView(video, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(211)))
        videoView = video

        val tabs = LinearLayout(this)
        tabs.orientation = LinearLayout.HORIZONTAL
        tabDesc = createTab("简介")
        tabLessons = createTab("目录")
        // Zero width with weight 1 splits the row evenly between the two tabs.
        tabs.addView(tabDesc, LinearLayout.LayoutParams(0, DensityUtils.dp2px(44), 1f))
        tabs.addView(tabLessons, LinearLayout.LayoutParams(0, DensityUtils.dp2px(44), 1f))
        root.addView(tabs, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val pager = ViewPager(this)
        // Fragment pages are placed into the pager by its view id, so it needs one before the
        // adapter adds them.
        pager.id = View.generateViewId()
        val adapter = CommonFragmentAdapter(supportFragmentManager)
        adapter.setFragments(listOf(descFragment, lessonsFragment))
        pager.adapter = adapter
        // With only two pages, a limit of 1 keeps both fragments attached whichever is shown, so
        // switching tabs does not rebuild either.
        pager.offscreenPageLimit = 1
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // Height 0 with weight 1 gives the pager all the height the video and tabs leave.
        root.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        viewPager = pager
        // Marks the description tab, which the pager shows first; onPageSelected fires only on
        // later changes.
        selectTab(0)
        return root
    }

    private fun createTab(title: String): TextView {
        val tab = TextView(this)
        tab.text = title
        tab.gravity = Gravity.CENTER
        tab.setOnClickListener(this)
        return tab
    }

    private fun selectTab(index: Int) {
        tabDesc?.isSelected = index == 0
        tabLessons?.isSelected = index == 1
    }

    override fun onClick(v: View?) {
        when (v) {
            // Setting currentItem triggers onPageSelected, which then updates both tabs' selected
            // state.
            tabDesc -> viewPager?.currentItem = 0
            tabLessons -> viewPager?.currentItem = 1
        }
    }

    private fun getDetailData() {
        val params = mapOf(Pair(SESSION_ID, sessionId))
        HttpManager.request(ApiUrls.COURSE_DETAIL, params, object : HttpCallback<CourseVideoBean>() {
            override fun onSuccess(bean: CourseVideoBean?) {
                // The reply can arrive after the screen is gone, and then nothing is touched.
                if (isDestroy()) return
                // A session flagged as a shopping one gets is_shopping set to "1" on its series
                // before either fragment sees the data.
                if (SessionConstants.isShoppingSession(bean?.serues?.sessionid)) {
                    bean?.serues?.is_shopping = "1"
                }
                if (bean == null) return
                courseVideo = bean
                descFragment.setData(bean)
                // Passing currentPosition lets a reload, such as one triggered from update, keep
                // the lesson that was on marked.
                lessonsFragment.setData(bean, currentPosition)
            }

            override fun onFailure(code: String, message: String) {
                if (isDestroy()) return
                ToastUtils.show(message)
            }
        })
    }

    /** One of the PLAY_MODE_ values. */
    fun getPlayMode(): Int = playMode

    /** Pauses (true) or resumes (false) the lesson that is on. */
    fun setSuspend(suspend: Boolean) {
        // If onCreate closed the screen early, no view was built and there is nothing to pause or
        // start.
        val video = videoView ?: return
        if (suspend) {
            video.pause()
            playMode = PLAY_MODE_PAUSED
        } else {
            video.start()
            playMode = PLAY_MODE_PLAYING
        }
    }

    /** Plays the lesson at [position]; the lessons tab has already checked that it may play. */
    fun playVideo(position: Int, item: CourseVideoBean.ListBean?) {
        val url = item?.resource_url
        // An item without a url changes nothing: currentPosition and playMode keep their old
        // values.
        if (url.isNullOrEmpty()) return
        currentPosition = position
        // The server names its files by path; they are fetched from its host.
        val uri = if (url.startsWith("/")) ApiUrls.HOST + url else url
        videoView?.setVideoURI(Uri.parse(uri))
        videoView?.start()
        playMode = PLAY_MODE_PLAYING
        // The fragment gets the position and the playing state so its list shows this lesson as
        // playing.
        lessonsFragment.setCurrentPosition(position)
        lessonsFragment.setSuspend(false)
    }

    override fun onPause() {
        super.onPause()
        // Only a playing lesson is paused here, and the lessons fragment is told too; a paused,
        // completed or unloaded one is left alone.
        if (playMode == PLAY_MODE_PLAYING) {
            setSuspend(true)
            lessonsFragment.setSuspend(true)
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        // Type 19 (sign-in or VIP change) reloads the course, so bought or unlocked lessons open.
        if (arg is EventMessage && !isDestroy() && arg.type == 19) {
            getDetailData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player, and deleteObserver stops update from calling getDetailData for a
        // destroyed screen.
        videoView?.stopPlayback()
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
