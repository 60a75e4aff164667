/*
 * Shows one audio course's detail screen, which switches between a preview header
 * (PAGE_DETAIL_PRE) and a playing header (PAGE_DETAIL_PLAY). initData either reuses the course and
 * item that VideoPlayerManager already holds, when their session id matches, or fetches the course
 * detail over HTTP. Whichever CourseVideoBean is obtained is stored in courseVideo, and freshView
 * pushes it into the header, list, collect and buy child views. curPage, currentPosition and
 * goPlaying together decide which header is visible and what back does. The activity registers
 * with EventBroadcaster in onCreate and unregisters in onDestroy; event type 19 reloads the
 * detail, and other events go to the play header while playing.
 */
package com.ralberen.keyboard.article.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.VideoPlayerManager
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.article.widget.ArticleAudioBuyBottomMiYuView
import com.ralberen.keyboard.article.widget.ArticleAudioCollectMiYuView
import com.ralberen.keyboard.article.widget.ArticleAudioDetailHeaderPlayMiYuView
import com.ralberen.keyboard.article.widget.ArticleAudioDetailHeaderPreMiYuView
import com.ralberen.keyboard.article.widget.ArticleAudioListSelectMiYuView
import com.ralberen.keyboard.article.widget.ArticleAudioPlayEndBuyMiYuView
import com.ralberen.keyboard.bean.CourseVideoBean
import com.ralberen.keyboard.constants.AppConfig
import com.ralberen.keyboard.constants.SessionConstants
import com.ralberen.keyboard.view.CommonLoadingAnimView
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.ToastUtils
import java.util.Observable
import java.util.Observer

/**
 * Acts as its own click listener for the back button and as a java.util.Observer of the app-wide
 * event broadcaster.
 */
class ArticleAudioDetailMiYuAct : BaseActivity(), View.OnClickListener, Observer {
    companion object {
        const val SESSION_ID = "sessionid"
        const val PAGE_DETAIL_PRE = 1
        const val PAGE_DETAIL_PLAY = 2

        /**
         * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because starting an
         * activity from such a context needs a new task. A null or empty sessionid still launches
         * the screen, but initData then closes it.
         */
        fun start(context: Context, sessionid: String?) {
            val intent = Intent(context, ArticleAudioDetailMiYuAct::class.java)
            intent.putExtra(SESSION_ID, sessionid)
            if (context !is Activity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the intent in initData and reused as the request parameter whenever event 19
     * triggers a reload.
     */
    var sessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_audio_detail)
        initView()
        initData()

        AppConfig.FeatureFlags.reportPage("laypcp")
        // The matching deleteObserver in onDestroy is required; without it the broadcaster would
        // keep a reference to the finished activity and keep calling update on it.
        EventBroadcaster.getInstance().addObserver(this)

        EventTracker.getInstance()
            .track("80000282", "page", "", "", "", "show")
    }

    private fun initView() {
        findViewById<FrameLayout?>(R.id.ff_top)?.setBackgroundResource(R.color.transparent)
        findViewById<View?>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(ContextUtils.getContext(), it)
        }
        findViewById<View?>(R.id.view_top)?.let {
            ScreenUtils2.setStatusBarPadding(ContextUtils.getContext(), it)
        }

        findViewById<ImageView?>(R.id.iv_back)?.setOnClickListener(this)
    }

    private fun initData() {
        // A missing or empty id closes the screen before any player lookup or request happens.
        sessionId = intent.getStringExtra(SESSION_ID)
        if (TextUtils.isEmpty(sessionId)) {
            finishSelf()
            return
        }

        val videoPlayerManager = VideoPlayerManager.getInstance()
        val currentItem = videoPlayerManager.getCurrentItem()
        val courseVideo = videoPlayerManager.getCourseVideo()

        // When the player is already on an item of this session, the held course is reused and no
        // network call is made. courseVideo is assigned before playAudio so that the freshView
        // inside playAudio has data to render.
        if (currentItem != null && courseVideo != null && currentItem.sessionid == sessionId) {
            this.courseVideo = courseVideo
            val playerManager = VideoPlayerManager.getInstance()
            playAudio(currentItem, playerManager.getCurrentIndex())
            // Set after playAudio so that back finishes the activity instead of returning to the
            // preview state.
            goPlaying = true
            return
        }

        getDetailData(sessionId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> onBackPressed()
            else -> {}
        }
    }


    override fun onBackPressed() {
        // Back returns to the preview only when playback was entered from this screen (goPlaying
        // false). For example, a screen opened while the player was already on this session has
        // goPlaying true and closes on back.
        if (curPage == PAGE_DETAIL_PLAY && !goPlaying) {
            curPage = PAGE_DETAIL_PRE

            findViewById<ArticleAudioDetailHeaderPreMiYuView?>(R.id.header_pre)?.let {
                ViewUtils.setVisible(it, true)
            }

            findViewById<ArticleAudioDetailHeaderPlayMiYuView?>(R.id.header_play)?.let {
                ViewUtils.setVisible(it, false)
            }

            findViewById<TextView?>(R.id.tv_title)?.let {
                ViewUtils.setVisible(it, false)
            }

            findViewById<ArticleAudioPlayEndBuyMiYuView?>(R.id.header_play_end)?.let {
                ViewUtils.setVisible(it, false)
            }

            // Re-binds the list with curPage now PAGE_DETAIL_PRE, so the list reflects the preview
            // state.
            freshView()
            return
        }
        finishSelf()
    }

    /**
     * Starts in preview; playAudio moves it to play, and onBackPressed moves it back.
     */
    var curPage = PAGE_DETAIL_PRE

    /**
     * Becomes true only in initData's reuse path and is never reset, so from then on back always
     * finishes.
     */
    var goPlaying = false

    var courseVideo: CourseVideoBean? = null

    /**
     * -1 means that no item has been chosen; a reload replays the item only when the position is 0
     * or more.
     */
    var currentPosition = -1

    /**
     * Switches the headers to the play state. freshView and the 80000284 show event run only on
     * the first change from preview; repeated calls just rebind the play header. Example: calling
     * it with position 3 in preview sets currentPosition 3 and curPage 2, then refreshes every
     * child view.
     */
    fun playAudio(listBean: CourseVideoBean.ListBean?, position: Int) {
        currentPosition = position

        if (curPage == PAGE_DETAIL_PRE) {
            curPage = PAGE_DETAIL_PLAY
            freshView()

            EventTracker.getInstance()
                .track("80000284", "page", "", "", "", "show")
        }

        findViewById<ArticleAudioDetailHeaderPreMiYuView?>(R.id.header_pre)?.let {
            ViewUtils.setVisible(it, false)
        }

        findViewById<ArticleAudioDetailHeaderPlayMiYuView?>(R.id.header_play)?.let {
            ViewUtils.setVisible(it, true)
        }

        findViewById<TextView?>(R.id.tv_title)?.let {
            ViewUtils.setVisible(it, true)
        }

        findViewById<ArticleAudioPlayEndBuyMiYuView?>(R.id.header_play_end)?.let {
            ViewUtils.setVisible(it, false)
        }

        // A null listBean passes "0" as the item id. The !! throws if the layout has no
        // header_play_end view.
        findViewById<ArticleAudioDetailHeaderPlayMiYuView>(R.id.header_play)
            ?.setData(courseVideo, listBean?.id ?: "0", findViewById<ArticleAudioPlayEndBuyMiYuView>(R.id.header_play_end)!!)
    }

    private fun getDetailData(sessionid: String?) {
        val params = mapOf(Pair(SESSION_ID, sessionid))
        findViewById<CommonLoadingAnimView?>(R.id.layout_loading)?.let {
            ViewUtils.setVisible(it, true)
        }
        HttpManager.request(ApiUrls.COURSE_DETAIL,
            params, object : HttpCallback<CourseVideoBean>() {
                override fun onSuccess(bean: CourseVideoBean?) {
                    // The response can arrive after the activity is destroyed; in that case the
                    // views are left untouched.
                    if (isDestroy())
                        return
                    // Marks the series as a shopping series whenever SessionConstants recognises
                    // its session id, before any view sees the bean.
                    if (SessionConstants.isShoppingSession(bean?.serues?.sessionid)) {
                        bean?.serues?.is_shopping = "1"
                    }
                    findViewById<CommonLoadingAnimView?>(R.id.layout_loading)?.let {
                        ViewUtils.setVisible(it, false)
                    }
                    if (bean != null) {
                        courseVideo = bean
                        // When a reload finishes during playback, for example after event 19, the
                        // play header is rebound to the item at the same index. getOrNull gives
                        // null if the new list is shorter, and playAudio then sends id "0".
                        if (curPage == PAGE_DETAIL_PLAY && currentPosition >= 0) {
                            playAudio(courseVideo?.list
                                ?.getOrNull(currentPosition), currentPosition)
                        }
                        freshView()
                    }
                }

                // On failure, any previously loaded courseVideo is kept; only a toast is shown and
                // the loading view is hidden.
                override fun onFailure(code: String, message: String) {
                    if (isDestroy())
                        return
                    ToastUtils.show(message)
                    findViewById<CommonLoadingAnimView?>(R.id.layout_loading)?.let {
                        ViewUtils.setVisible(it, false)
                    }
                }
            })
    }

    override fun isDarkModel(): Boolean {
        return true
    }

    override fun isTranslucentStatusBar(): Boolean {
        return true
    }

    fun freshView() {
        // Nothing is rendered until a course has been loaded or reused.
        val course = courseVideo ?: return
        if (!TextUtils.isEmpty(course.serues?.image))
            ImageLoader.load(this, findViewById<ImageView>(R.id.iv_head_bg), courseVideo?.serues?.image)


        findViewById<ArticleAudioDetailHeaderPreMiYuView?>(R.id.header_pre)?.let {
            it.setData(courseVideo)
        }

        findViewById<TextView?>(R.id.tv_title)?.let {
            it.text = courseVideo?.serues?.name
        }

        findViewById<ArticleAudioListSelectMiYuView?>(R.id.list_select_layout)?.let {
            // The list receives curPage and currentPosition as well as the course, so it can show
            // the current state and item.
            it.setData(curPage, courseVideo, currentPosition, object :
                ArticleAudioListSelectMiYuView.TouchListener {
                override fun downSlide() {
                    // TransitionManager exists only from KITKAT, so older devices get the
                    // constraint change without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root))
                    }
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(findViewById<ConstraintLayout>(R.id.root))
                    // Re-anchors the list's top edge to the bottom of the back button.
                    constraintSet.connect(R.id.list_select_layout,
                        ConstraintSet.TOP,
                        R.id.iv_back,
                        ConstraintSet.BOTTOM)
                    constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.root))
                }

                override fun upSlide() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root))
                    }
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(findViewById<ConstraintLayout>(R.id.root))
                    // Restores the list's top edge to the bottom of header_root, undoing
                    // downSlide.
                    constraintSet.connect(R.id.list_select_layout,
                        ConstraintSet.TOP,
                        R.id.header_root,
                        ConstraintSet.BOTTOM)
                    constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.root))
                }
            })
        }

        findViewById<ArticleAudioCollectMiYuView?>(R.id.collect_view)?.let {
            it.setData(courseVideo)
        }

        findViewById<ArticleAudioBuyBottomMiYuView?>(R.id.buy_bottom)?.let {
            it.setData(courseVideo)
        }
    }

    override fun update(observable: Observable?, o: Any?) {
        if (o is EventMessage && !isDestroy()) {
            when (o.getType()) {
                // event type 19 reloads the course detail
                19 -> {
                    getDetailData(sessionId)
                }
                else -> {
                    // Events other than 19 are forwarded only in the play state, when header_play
                    // is the visible header.
                    if (curPage == PAGE_DETAIL_PLAY) {
                        findViewById<ArticleAudioDetailHeaderPlayMiYuView>(R.id.header_play)?.update(
                            observable,
                            o)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The close event pairs with the show event sent with the same id in onCreate.
        EventTracker.getInstance()
            .track("80000282", "page", "", "", "", "close")
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
