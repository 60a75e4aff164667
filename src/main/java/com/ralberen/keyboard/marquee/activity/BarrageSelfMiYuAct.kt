/*
 * Shows a full-screen screen where typed text, once approved by a remote check, scrolls repeatedly
 * as randomly coloured danmaku over a chosen colour or video background. onCreate builds the
 * controls. initData then creates the helpers, prepares the DanmakuView, fills the colour and
 * video pickers and restores the background saved in MarqueeDataHelper's config. Sending goes
 * through bt_send: text already in textHistory is queued at once, other text passes
 * checkLegalCloud first, and queueDanmaku stores it and starts one Timer that re-adds queued texts
 * to the view every danmakuTime ms. The UI thread and that timer thread share danmakuTexts and
 * danmakuTimes under a lock on danmakuTexts, and onDestroy cancels the timer and releases the
 * video helper and view.
 */
package com.ralberen.keyboard.marquee.activity

import com.ralberen.biz.utils.ParamsHelper
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ImageSpan
import android.transition.TransitionManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseDanmakuParser
import com.ralberen.keyboard.core.DanmakuCallbackData
import com.ralberen.keyboard.core.DanmakuHandler
import com.ralberen.keyboard.core.DanmakuLoaderFactory
import com.ralberen.keyboard.core.DefaultDanmakuParser
import com.ralberen.keyboard.core.EventBroadcaster
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeDataHelper
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.core.MotionState
import com.ralberen.keyboard.core.ScaledValue
import com.ralberen.keyboard.core.ScreenUtils2
import com.ralberen.keyboard.core.VideoBgHelper
import com.ralberen.keyboard.core.VideoItem
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.marquee.adapter.BarrageColorAdapter
import com.ralberen.keyboard.marquee.adapter.BarrageVideoAdapter
import com.ralberen.keyboard.util.DefaultInputMethodUtil
import com.ralberen.keyboard.view.danmaku.danmaku.loader.IllegalDataException
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.BaseCacheStuffer
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuContext
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuFactory
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.Danmakus
import com.ralberen.keyboard.view.danmaku.ui.widget.DanmakuView
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.ContextHolder
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer
import java.util.Random
import java.util.Timer
import java.util.TimerTask

/**
 * 自海弹幕页面
 */
class BarrageSelfMiYuAct : BaseActivity(), View.OnClickListener, Observer {

    /**
     * Holds the rendering settings built in initDanmaku; addDanmakuText uses its factory to create
     * every item, so items can only appear after initDanmaku has run.
     */
    private var danmakuContext: DanmakuContext? = null
    /**
     * Handed to DanmakuView.prepare; the tv_clear handler also releases its danmakuConfig.
     */
    private var danmakuParser: BaseDanmakuParser? = null
    private var danmakuConfig: BaseCacheStuffer.Proxy? = null

    /**
     * Created in initData before initColorBackground and initVideoBackground run, because both
     * read its config and the video adapter receives it in its constructor.
     */
    private var marqueeDataHelper: MarqueeDataHelper? = null
    /**
     * Created on the first queueDanmaku call and cancelled in onDestroy; nothing in this class
     * sets it back to null, so at most one timer is ever scheduled.
     */
    private var timer: Timer? = null
    private var videoBgHelper: VideoBgHelper? = null

    private var colorAdapter: BarrageColorAdapter? = null
    private var videoAdapter: BarrageVideoAdapter? = null

    /**
     * True while the controls are on screen; the view_bg click flips it after each hide or show.
     */
    private var isShowEditable = true
    /**
     * Parallel lists: index i in danmakuTexts and index i in danmakuTimes describe the same
     * message, so both are changed together while holding the danmakuTexts lock.
     */
    private var danmakuTexts = mutableListOf<String>()
    private var danmakuTimes = mutableListOf<Long>()
    /**
     * Texts that already passed the remote check; sending one of them again skips the network
     * call. Entries are only ever added.
     */
    private var textHistory = mutableListOf<String>()

    override fun isFullScreen(): Boolean = true
    override fun isHideNativeBar(): Boolean = true
    override fun isTranslucentStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barrage_self)
        initView()
        initData()
        // Paired with deleteObserver in onDestroy, so the broadcaster stops notifying this
        // activity once it is finished.
        EventBroadcaster.getInstance().addObserver(this)
    }

    /**
     * Routes every control's click to this activity's onClick and hides the background picker
     * (view_angle and view_setting_bg) until tv_set_background opens it.
     */
    private fun initView() {
        // 系统状态栏高度
        val viewTop = findViewById<View>(R.id.view_top)
        viewTop?.let {
            ScreenUtils2.setStatusBarPadding(ContextHolder.getContext(), it)
        }

        val ffTop = findViewById<FrameLayout>(R.id.ff_top)
        ffTop?.setBackgroundColor(ContextHolder.getResources().getColor(R.color.transparent))
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack?.setOnClickListener(this)
        val tvSetBg = findViewById<TextView>(R.id.tv_set_background)
        tvSetBg?.setOnClickListener(this)
        val tvClear = findViewById<TextView>(R.id.tv_clear)
        tvClear?.setOnClickListener(this)
        val ivClearText = findViewById<ImageView>(R.id.iv_clear_text)
        ivClearText?.setOnClickListener(this)
        val btSend = findViewById<Button>(R.id.bt_send)
        btSend?.setOnClickListener(this)
        val viewBg = findViewById<FrameLayout>(R.id.view_bg)
        viewBg?.setOnClickListener(this)
        val etText = findViewById<EditText>(R.id.et_text)
        etText?.setOnClickListener(this)
        val viewAngle = findViewById<View>(R.id.view_angle)
        viewAngle?.let { ViewUtils.setVisible(it, false) }
        val viewSettingBg = findViewById<LinearLayout>(R.id.view_setting_bg)
        viewSettingBg?.let { ViewUtils.setVisible(it, false) }

        // Shows iv_clear_text only while the field holds text: typing "a" shows it, and deleting
        // back to empty hides it.
        etText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<ImageView>(R.id.iv_clear_text)?.let {
                    ViewUtils.setVisible(it, !s.isNullOrEmpty())
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun initData() {
        if (marqueeDataHelper == null) {
            marqueeDataHelper = MarqueeDataHelper()
        }
        if (videoBgHelper == null) {
            videoBgHelper =
                VideoBgHelper(this, findViewById<FrameLayout>(R.id.view_video_background))
        }

        initDanmaku()
        initColorBackground()
        initVideoBackground()

        // 恢复历史配置
        val bgIndex = marqueeDataHelper?.config?.filePair?.first
        // With nothing saved, the layout keeps its XML background and no theme is applied.
        if (bgIndex.isNullOrEmpty()) return

        val videoFile = File(bgIndex)
        // A video is restored only when its file still exists and the helper accepts its name;
        // otherwise the saved text is treated as a colour index.
        if (videoFile.exists() && marqueeDataHelper?.isValidVideo(videoFile.name) == true) {
            findViewById<FrameLayout>(R.id.view_video_background)?.let {
                ViewUtils.setVisible(it, true)
            }
            videoBgHelper?.playVideo(bgIndex)
            setBackgroundTheme(true)
        } else {
            findViewById<FrameLayout>(R.id.view_video_background)?.let {
                ViewUtils.setVisible(it, false)
            }
            // 恢复颜色背景
            val defaultIndex = StringUtils.toIntSafe(bgIndex)
            // When the parsed index is 0 but the stored text is not literally "0", bg_index is
            // rewritten as "0" so the saved value matches the colour in use.
            if (defaultIndex == 0 && bgIndex != defaultIndex.toString()) {
                marqueeDataHelper?.saveConfig("bg_index", "$defaultIndex")
            }
            val colorsCount = MarqueeConstants.sBgColorArray.size
            // An index outside the array keeps the current background colour, but the theme below
            // is still applied.
            if (defaultIndex in 0 until colorsCount) {
                val color = MarqueeConstants.sBgColorArray[defaultIndex]
                findViewById<ConstraintLayout>(R.id.constraint_layout).setBackgroundColor(
                    Color.parseColor(color)
                )
            }
            // Index 0 gets black control shapes with white icons; every other colour gets the
            // white set.
            setBackgroundTheme(defaultIndex != 0)
        }
    }

    private fun initDanmaku() {
        danmakuParser = object : BaseDanmakuParser() {
            override fun parse(): Danmakus {
                return Danmakus()
            }
        }

        val maxLinesPair = HashMap<Int, Any>()
        maxLinesPair[1] = 8

        val overlappingEnablePair = HashMap<Int, Any>()
        overlappingEnablePair[1] = true
        overlappingEnablePair[4] = true

        danmakuContext = DanmakuContext.create()
        danmakuContext
            ?.setMaxLines(-1, 3f)
            ?.setDuplicateMergingEnabled(false)
            ?.setScaleTextSize(1f)
            ?.setDanmakuMargin(1f)
            ?.setMaxDanmakuInScreen(0)
            ?.setOpacity(0xffffffff.toInt())

        // createParser(null) returns a parser whose parse yields an empty Danmakus, so the view
        // starts empty and every item arrives later through addDanmakuText.
        danmakuParser = createParser(null)
        findViewById<DanmakuView>(R.id.view_danmaku)?.setCallback(object : DanmakuHandler.Callback {
            override fun danmakuShown(danmaku: MotionState?) {
                // 显示的回调
            }

            override fun drawingFinished() {
                // 绘制完成
            }

            override fun updateTimer(timerData: DanmakuCallbackData?) {
                // 更新时间的回调
            }

            // The view is started only from this callback, after preparation has finished; the
            // prepare call below triggers it.
            override fun prepared() {
                // 启动
                findViewById<DanmakuView>(R.id.view_danmaku)?.start()
            }
        })
        // The callback is set before prepare so the prepared notification is not missed.
        findViewById<DanmakuView>(R.id.view_danmaku)?.prepare(danmakuParser, danmakuContext)
        danmakuContext?.setDanmakuCacheEnabled(true)
        findViewById<DanmakuView>(R.id.view_danmaku)?.enableDrawingCache(true)
    }

    /**
     * 根据Drawable创建一个SpannableStringBuilder
     */
    private fun createSpannable(drawable: Drawable): SpannableStringBuilder {
        val text = "bitmap"
        val spannableStringBuilder = SpannableStringBuilder(text)
        val span = ImageSpan(drawable)
        // The ImageSpan covers 0..6, so "bitmap" is drawn as the drawable, and INCLUSIVE_EXCLUSIVE
        // keeps it from spreading onto the text appended next.
        spannableStringBuilder.setSpan(span, 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append("图文混排")
        // Applied after the append, so the range 0..length covers both the image and the added
        // words.
        spannableStringBuilder.setSpan(
            BackgroundColorSpan(Color.parseColor("#8A2233B1")),
            0,
            spannableStringBuilder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableStringBuilder
    }

    /**
     * 创建弹幕解析器
     */
    private fun createParser(stream: InputStream?): BaseDanmakuParser {
        if (stream == null) {
            return object : BaseDanmakuParser() {
                override fun parse(): Danmakus {
                    return Danmakus()
                }
            }
        }

        val loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.ANDROID_TYPE)

        try {
            loader.load(stream)
        } catch (e: IllegalDataException) {
            e.printStackTrace()
        }

        val parser = DefaultDanmakuParser()
        val dataSource = loader.dataSource
        parser.setLoader(dataSource)
        return parser
    }

    override fun onResume() {
        super.onResume()
        // The field accepts typed text (TYPE_CLASS_TEXT) only when DefaultInputMethodUtil reports
        // it is shown; otherwise TYPE_NULL marks the field as having no editable content for input
        // methods.
        if (DefaultInputMethodUtil.isShown()) {
            findViewById<EditText>(R.id.et_text)?.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            findViewById<EditText>(R.id.et_text)?.inputType = InputType.TYPE_NULL
        }

        findViewById<FrameLayout>(R.id.view_video_background)?.let {
            // The video resumes only while its container is visible, matching the same test in
            // onPause, so a hidden video stays paused.
            if (it.visibility == View.VISIBLE) {
                videoBgHelper?.resume()
            }
        }

        val danmakuView = findViewById<DanmakuView>(R.id.view_danmaku)
        if (danmakuView != null) {
            // Resuming requires both a finished prepare and a paused state; before prepared fires
            // there is nothing to resume.
            if (danmakuView.isPrepared && danmakuView.isPaused) {
                danmakuView.resume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<FrameLayout>(R.id.view_video_background)?.let {
            if (it.visibility == View.VISIBLE) {
                videoBgHelper?.pause()
            }
        }

        val danmakuView = findViewById<DanmakuView>(R.id.view_danmaku)
        if (danmakuView != null) {
            // Pausing is skipped until prepare has finished.
            if (danmakuView.isPrepared) {
                danmakuView.pause()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                EventTracker.getInstance()
                    .track("80000030", "entry", "zihaidanmu", "", "click")
                finish()
            }

            // view_angle and view_setting_bg each flip from their own current visibility, so
            // together they open or close the background picker.
            R.id.tv_set_background -> {
                val viewAngle = findViewById<View>(R.id.view_angle)
                viewAngle?.let {
                    ViewUtils.setVisible(it, findViewById<View>(R.id.view_angle)?.visibility != View.VISIBLE)
                }

                val viewSettingBg = findViewById<LinearLayout>(R.id.view_setting_bg)
                viewSettingBg?.let {
                    ViewUtils.setVisible(it, findViewById<LinearLayout>(R.id.view_setting_bg)?.visibility != View.VISIBLE)
                }
            }

            R.id.tv_clear -> {
                EventTracker.getInstance()
                    .track("80000032", "entry", "zihaidanmu", "", "click")
                // Clearing under the same lock the timer takes means a tick never sees texts
                // without their times; afterwards every tick returns early until new text is
                // queued.
                synchronized(danmakuTexts) {
                    danmakuTexts.clear()
                    danmakuTimes.clear()
                }

                danmakuParser?.danmakuConfig?.release()
            }

            R.id.iv_clear_text -> {
                findViewById<EditText>(R.id.et_text)?.setText("")
            }

            R.id.bt_send -> {
                EventTracker.getInstance()
                    .track("80000033", "entry", "zihaidanmu", "", "click")
                // 发送
                val inputText = findViewById<EditText>(R.id.et_text)?.text
                // Empty input only shows a toast; the tracking event above has already been sent.
                if (inputText.isNullOrEmpty()) {
                    ToastUtils.show("请输入弹幕内容")
                    return
                }

                // Text approved earlier is queued straight away, without another network round
                // trip.
                if (textHistory.contains(findViewById<EditText>(R.id.et_text).text.toString())) {
                    queueDanmaku(findViewById<EditText>(R.id.et_text).text.toString())
                } else {
                    checkLegalCloud(findViewById<EditText>(R.id.et_text).text.toString(), object : MarqueeDataHelper.CheckInputLegalCallback {
                            // The reply may arrive after the activity is gone, so isDestroy is
                            // checked before touching textHistory or any view; approved but null
                            // text is dropped.
                            override fun callback(isLegal: Boolean, text: String?) {
                                if (isLegal) {
                                    if (isDestroy || text == null) {
                                        return
                                    }
                                    textHistory.add(text)
                                    queueDanmaku(text)
                                } else {
                                    if (isDestroy) {
                                        return
                                    }
                                    ToastUtils.show("您输入的文字包含敏感词，请重试")
                                    // Rejected text is removed from the field so it is not sent
                                    // again as is.
                                    findViewById<EditText>(R.id.et_text).setText("")
                                }
                            }
                        })
                }
            }

            R.id.et_text -> {
                EventTracker.getInstance()
                    .track("80000097", "entry", "zihaidanmu", "", "click")
                // Opens the input method picker when the field is tapped.
                DefaultInputMethodUtil.showPicker(this)
            }

            R.id.view_bg -> {
                // Tapping the background first closes the picker and the soft keyboard, then hides
                // or shows the controls depending on isShowEditable.
                findViewById<View>(R.id.view_angle)?.let { ViewUtils.setVisible(it, false) }
                findViewById<LinearLayout>(R.id.view_setting_bg)?.let { ViewUtils.setVisible(it, false) }
                ScreenUtils.hideSoftKeyboard(this)
                if (isShowEditable) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // beginDelayedTransition must run before applyTo so the constraint change
                        // below is animated rather than applied at once.
                        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraint_layout))
                        // 动态修改属性，实现动画效果
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(findViewById<ConstraintLayout>(R.id.constraint_layout))
                        // Hiding on KitKat and later: iv_back's bottom is pinned to the parent's
                        // top and et_text's top to the parent's bottom, which slides both out of
                        // the layout's bounds instead of setting visibility.
                        constraintSet.clear(
                            R.id.iv_back,
                            ConstraintSet.TOP
                        )
                        constraintSet.connect(
                            R.id.iv_back,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        constraintSet.clear(
                            R.id.et_text,
                            ConstraintSet.BOTTOM
                        )
                        constraintSet.connect(
                            R.id.et_text,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM
                        )
                        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.constraint_layout))
                    } else {
                        // Below KitKat there is no animation; the six controls are simply hidden.
                        findViewById<ImageView>(R.id.iv_back)?.let {  ViewUtils.setVisible(it, false) }
                        findViewById<TextView>(R.id.tv_set_background)?.let {  ViewUtils.setVisible(it, false) }
                        findViewById<TextView>(R.id.tv_clear)?.let {  ViewUtils.setVisible(it, false) }
                        findViewById<EditText>(R.id.et_text)?.let {  ViewUtils.setVisible(it, false) }
                        findViewById<ImageView>(R.id.iv_clear_text)?.let {  ViewUtils.setVisible(it, false) }
                        findViewById<Button>(R.id.bt_send)?.let {  ViewUtils.setVisible(it, false) }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraint_layout))
                    // 动态修改属性，实现动画效果
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(findViewById<ConstraintLayout>(R.id.constraint_layout))
                    // This reverses the hide layout: iv_back hangs below view_top (2131296738) again, and
                    // et_text sits 14dp above the parent's bottom.
                    constraintSet.clear(
                        R.id.iv_back,
                        ConstraintSet.BOTTOM
                    )
                    // 2131296738 is a raw view id used as the anchor for iv_back's top edge.
                    constraintSet.connect(
                        R.id.iv_back,
                        ConstraintSet.TOP,
                        2131296738,
                        ConstraintSet.BOTTOM
                    )
                    constraintSet.clear(
                        R.id.et_text,
                        ConstraintSet.TOP
                    )
                    // Restores et_text's bottom anchor with a 14dp margin, converted to pixels by
                    // DensityUtils.dp.
                    constraintSet.connect(
                        R.id.et_text,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        DensityUtils.dp(14)
                    )
                    constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.constraint_layout))
                } else {
                    // Below KitKat, showing again just makes the six controls visible.
                    findViewById<ImageView>(R.id.iv_back)?.let {  ViewUtils.setVisible(it, true) }
                    findViewById<TextView>(R.id.tv_set_background)?.let {  ViewUtils.setVisible(it, true) }
                    findViewById<TextView>(R.id.tv_clear)?.let {  ViewUtils.setVisible(it, true) }
                    findViewById<EditText>(R.id.et_text)?.let {  ViewUtils.setVisible(it, true) }
                    findViewById<ImageView>(R.id.iv_clear_text)?.let {  ViewUtils.setVisible(it, true) }
                    findViewById<Button>(R.id.bt_send)?.let {  ViewUtils.setVisible(it, true) }
                }
                // Flipped only after the branch runs, so the next tap does the opposite action.
                isShowEditable = !isShowEditable
            }
        }
    }

    private fun initColorBackground() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view_color)?.layoutManager = linearLayoutManager
        colorAdapter = BarrageColorAdapter(MarqueeConstants.sBgColorArray)
        colorAdapter?.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventTracker.getInstance()
                    .track("80000031", "entry", "zihaidanmu", "1", "click")
                // The item's tag carries its colour index; a tag that is not an Int falls back to
                // index 0.
                val index = v.tag as? Int ?: 0
                // Picking a colour clears the video selection, saves the index, paints the layout,
                // pauses and hides the video, then applies the theme for that index.
                videoAdapter?.setSelectedName("")
                marqueeDataHelper?.saveConfig("bg_index", "$index")
                val colors = MarqueeConstants.sBgColorArray
                findViewById<ConstraintLayout>(R.id.constraint_layout)?.setBackgroundColor(
                    Color.parseColor(colors[index])
                )
                videoBgHelper?.pause()
                findViewById<FrameLayout>(R.id.view_video_background)?.let {
                    ViewUtils.setVisible(it, false)
                }
                setBackgroundTheme(index != 0)
            }
        })

        findViewById<RecyclerView>(R.id.recycler_view_color)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every item gets 13dp on its right, and the first item (position 0) also gets
                // 10dp on its left.
                val position = (view.layoutParams as? RecyclerView.LayoutParams)?.viewLayoutPosition
                val left = if (position == 0) {
                    DensityUtils.dp(10)
                } else {
                    0
                }
                val right = DensityUtils.dp(13)
                outRect.set(left, 0, right, 0)
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view_color)?.adapter = colorAdapter

        // 从配置恢复选中
        if (marqueeDataHelper?.config?.bgIndex?.contains("#") != true) {
            colorAdapter?.select(StringUtils.toIntSafe(marqueeDataHelper?.config?.bgIndex))
        }
        colorAdapter?.notifyDataSetChanged()
    }

    private fun initVideoBackground() {
        // All setup sits in one try block; an exception is printed and the remaining steps are
        // skipped.
        try {
            val videoLinearLayoutManager = LinearLayoutManager(this)
            videoLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.recycler_view_video).layoutManager = videoLinearLayoutManager

            videoAdapter = BarrageVideoAdapter(this, marqueeDataHelper)
            videoAdapter?.setOnItemClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only clicks whose tag is a Pair count; the layout turns black behind the
                    // video, and select(-1) clears the colour selection.
                    if (v?.tag is Pair<*, *>) {
                        findViewById<ConstraintLayout>(R.id.constraint_layout)?.setBackgroundResource(R.color.black)

                        EventTracker.getInstance()
                            .track("80000031", "entry", "zihaidanmu", "2", "click")
                        colorAdapter?.select(-1)

                        findViewById<FrameLayout>(R.id.view_video_background).visibility = View.VISIBLE
                        val videoPair = v.tag as Pair<String, Int>
                        // Saved as "<path>#<second>", for example "/videos/a.mp4#3"; initData
                        // later reads the path part back through filePair.
                        val config = videoPair.first + "#" + videoPair.second
                        marqueeDataHelper?.saveConfig("bg_index", config)
                        videoBgHelper?.playVideo(videoPair.first)
                        setBackgroundTheme(true)
                    }
                }
            })
            findViewById<RecyclerView>(R.id.recycler_view_video).adapter = videoAdapter
            findViewById<RecyclerView>(R.id.recycler_view_video).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = (view.layoutParams as? RecyclerView.LayoutParams)?.viewLayoutPosition
                    val left = if (position == 0) DensityUtils.dp(10) else 0
                    val right = DensityUtils.dp(13)
                    outRect.set(left, 0, right, 0)
                }
            })
            marqueeDataHelper?.loadVideos(object : MarqueeDataHelper.DataCallback<VideoItem> {
                override fun onDataLoaded(data: ArrayList<VideoItem>) {
                    // The list callback checks isDestroy before touching any view.
                    if (isDestroy) {
                        return
                    }
                    // With no videos, the video title and list are hidden.
                    if (data.size == 0) {
                        findViewById<TextView>(R.id.tv_video_title)?.let {
                            ViewUtils.setVisible(it, false)
                        }
                        findViewById<RecyclerView>(R.id.recycler_view_video)?.let {
                            ViewUtils.setVisible(it, false)
                        }
                    } else {
                        videoAdapter?.setData(data)
                        val config =
                            marqueeDataHelper?.config?.filePair?.first
                        // The saved video is marked selected only when the saved value looks like
                        // a path (contains "/") and the file still exists.
                        if (config != null && config.contains("/")) {
                            val configFile = File(config)
                            if (configFile.exists()) {
                                videoAdapter?.setSelectedName(configFile.name)
                            }
                        }
                    }
                }
            })
            videoAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isWhite true picks white shapes, black icons, color_333333 text and color_999999 hints;
     * false picks black shapes, white icons, white text and color_666666 hints.
     */
    private fun setBackgroundTheme(isWhite: Boolean) {
        val backgroundBg =
            if (isWhite) R.drawable.shape_barrage_white_bg else R.drawable.shape_barrage_black_bg
        val backDrawable =
            if (isWhite) R.drawable.ic_barrage_black_back else R.drawable.ic_barrage_white_back
        val clearDrawable =
            if (isWhite) R.drawable.ic_barrage_black_clear else R.drawable.ic_barrage_white_clear
        val clearTextDrawable =
            if (isWhite) R.drawable.ic_barrage_black_clear_text else R.drawable.ic_barrage_white_clear_text
        val textColorRes = if (isWhite) R.color.color_333333 else R.color.white
        val hintColorRes = if (isWhite) R.color.color_999999 else R.color.color_666666

        findViewById<ImageView>(R.id.iv_back)?.setBackgroundResource(backgroundBg)
        findViewById<TextView>(R.id.tv_set_background)?.setBackgroundResource(backgroundBg)
        findViewById<TextView>(R.id.tv_clear)?.setBackgroundResource(backgroundBg)
        findViewById<EditText>(R.id.et_text)?.setBackgroundResource(backgroundBg)
        findViewById<LinearLayout>(R.id.view_setting_bg)?.setBackgroundResource(backgroundBg)
        findViewById<ImageView>(R.id.iv_back)?.setImageResource(backDrawable)
        findViewById<TextView>(R.id.tv_clear)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(clearDrawable, 0, 0, 0)
        findViewById<View>(R.id.view_angle)?.setBackgroundResource(
                if (isWhite) R.drawable.ic_barrage_white_angle else R.drawable.ic_barrage_white_angle
        )
        findViewById<ImageView>(R.id.iv_clear_text)?.setImageResource(clearTextDrawable)
        val textColor = ContextHolder.getResources().getColor(textColorRes)
        findViewById<TextView>(R.id.tv_set_background)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_clear)?.setTextColor(textColor)
        findViewById<EditText>(R.id.et_text)?.setTextColor(textColor)
        findViewById<EditText>(R.id.et_text)?.setHintTextColor(ContextHolder.getResources().getColor(hintColorRes))
        findViewById<TextView>(R.id.tv_color_title)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_video_title)?.setTextColor(textColor)
    }

    /**
     * Source of the random RGB text colour given to each added item.
     */
    private val random = Random()

    /**
     * Used as the timer period in ms and as the window for start offsets; the period is read only
     * when the timer is scheduled, while later ticks read it again for the offset test and modulo.
     */
    var danmakuTime: Long = 2000L;

    /**
     * Rotating cursor that carries over between ticks when 40 or more texts are queued.
     */
    private var mCount = 0;

    /**
     * 增加弹幕
     *
     * @param content
     */
    private fun queueDanmaku(content: String) {
        synchronized(danmakuTexts) {
            danmakuTexts.add(content)
            danmakuTimes.add(System.currentTimeMillis());
        }
        // The first call creates the timer; its first tick runs with no delay and then repeats
        // every danmakuTime ms on the Timer's own thread.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    synchronized(danmakuTexts) {
                        // An empty list, for example after tv_clear, means the tick adds nothing.
                        if (danmakuTexts == null || danmakuTexts.isEmpty()) {
                            return
                        }
                        val curTime = System.currentTimeMillis();
                        // Each stored time starts as the wall-clock moment of queueing; on a tick
                        // it is replaced by (curTime - logTime) % danmakuTime. For example, a tick
                        // 500 ms after queueing stores 500, and since 500 is not above 2000 it is
                        // never recomputed and the text keeps that 500 ms start offset on every
                        // later tick.
                        if (danmakuTexts.size < 40) {
                            danmakuTexts.forEachIndexed { index, s ->
                                val logTime = danmakuTimes[index];
                                if (logTime > danmakuTime) {
                                    danmakuTimes[index] = (curTime - logTime) % danmakuTime
                                }
                                addDanmakuText(s, danmakuTimes[index].toInt(), 0);
                            }
                        } else {
                            // With 40 or more texts, each tick re-adds 40 of them starting after
                            // the cursor: for 50 texts the first tick uses indexes 1..40, and the
                            // next uses 41..49 followed by 0..30.
                            for (i in 1..40) {
                                val number = (++mCount) % MathUtils.max(danmakuTexts.size, 1);
                                danmakuTexts[number].let {
                                    val logTime = danmakuTimes[number];
                                    if (logTime > danmakuTime) {
                                        danmakuTimes[number] = (curTime - logTime) % danmakuTime
                                    }
                                    addDanmakuText(it, danmakuTimes[number].toInt(), 0);
                                }
                            }
                        }
                    }
                }
            }, 0, danmakuTime)
        }
    }

    /**
     * 添加弹幕
     *
     * @param content
     */
    fun addDanmakuText(content: String, time: Int, type: Int) {
        if (danmakuTexts.isEmpty()) {
            return
        }
        val dm: MotionState? =
            danmakuContext?.danmakuFactory?.createDanmaku(DanmakuFactory.TYPE_SCROLL_RL)
        if (dm == null || findViewById<DanmakuView>(R.id.view_danmaku) == null) {
            return
        }
        dm.mode = 0
        dm.label = content
        dm.setKeyedTag(0, type)
        dm.deepThemeEnabled = 4
        dm.setDuration(ScaledValue(DanmakuFactory.DEFAULT_DURATION))
        dm.mode = 0
        // The item starts `time` ms after the view's current playback time, or after 0 when the
        // view reports none.
        dm.setStartTime((findViewById<DanmakuView>(R.id.view_danmaku)?.currentTimeData ?: 0L) + time)
        dm.textSize = DensityUtils.dp2px(19F).toFloat()
        // Fully opaque, with red, green and blue each drawn from 0..255.
        dm.textColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        findViewById<DanmakuView>(R.id.view_danmaku)?.addDanmaku(dm)
    }

    private fun checkLegalCloud(
        contentText: String,
        callback: MarqueeDataHelper.CheckInputLegalCallback?
    ) {
        // Builds the service with the timeout values 1000 and 2000, then posts the common params
        // plus the text under "input".
        val apiService = ApiClient.createServiceWithTimeout(
            ApiService::class.java,
            1000L,
            2000L
        )
        val params = ParamsHelper.getCommonParams()
        params["input"] = contentText
        ApiClient.subscribeOnIo(
            apiService.postWithParams(ApiUrls.CHECK_LEGAL_URL, params),
            object : ApiClient.ResultCallback<ResponseBody> {
                override fun response(resultObj: ResponseBody?) {
                    try {
                        val json = resultObj?.string()
                        // A missing body counts as rejection.
                        if (json == null) {
                            callback?.callback(false, contentText)
                            return
                        }
                        val obj = JSONObject(json)
                        val code = obj.optString("code", "")
                        val type = obj.optString("type", "")
                        // Text is legal only when the JSON has code "0" and type "0"; any other
                        // value, a parse error or an errCode reply leads to false, and the
                        // callback always receives the original contentText.
                        val isLegal = "0" == code && "0" == type
                        callback?.callback(isLegal, contentText)
                    } catch (e: Exception) {
                        callback?.callback(false, contentText)
                    }
                }

                override fun errCode(errCode: String) {
                    callback?.callback(false, contentText)
                }

            }
        )
    }

    /**
     * Only checks isDestroy for EventMessage arguments; no other action follows for any argument.
     */
    override fun update(o: Observable, arg: Any) {
        if (arg is EventMessage) {
            if (isDestroy) {
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops further ticks from adding items to a view that is about to be
        // released.
        timer?.cancel()
        videoBgHelper?.release()
        findViewById<DanmakuView>(R.id.view_danmaku)?.release()
        EventBroadcaster.getInstance().deleteObserver(this)
    }
}
