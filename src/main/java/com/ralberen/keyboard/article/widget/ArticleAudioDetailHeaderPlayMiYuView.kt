/*
 * Keeps a header's labels, seek bar and buttons in step with the shared VideoPlayerManager
 * singleton, and sends user seeks, skips, speed and play commands back to it. setData must run
 * first: it stores the queue, the target id and the lock view, then either adopts the manager's
 * current item when the ids match or searches the queue and starts playback from that position.
 * After that, update() is driven by EventMessage type codes to refresh progress, buffering, thumb
 * style and button states. audioBean is the displayed item, and its current field in milliseconds
 * is written by seeks and skips and read back for labels and skip-button alphas.
 */
package com.ralberen.keyboard.article.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import com.ralberen.keyboard.core.VideoPlayerManager
import com.ralberen.keyboard.core.AudioSpeedDialog
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.core.EventMessage
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.CourseVideoBean
import com.cyralin.image.ImageLoader
import com.cyralin.image.setVisible
import com.cyralin.llibrary.utils.DensityUtils
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.llibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.layout_article_audio_detail_header_play.view.*
import java.util.Observable

/**
 * Header player that mirrors the shared VideoPlayerManager: it shows the current item's progress,
 * buffering and speed, and sends seek, skip and playback commands to it.
 */
class ArticleAudioDetailHeaderPlayMiYuView constructor(val mContext: Context?, attrs: AttributeSet? = null) : ConstraintLayout(mContext, attrs), View.OnClickListener {

    /**
     * The queue passed to setPlaylist and to the lock view; it is replaced by the manager's
     * courseVideo when the player is already on the target item, or when update follows a new item
     * while not in single-item mode.
     */
    private var audioQueue: CourseVideoBean? = null

    /**
     * The target item id compared against the manager's currentItem.id in setData; after event
     * type 37 with data 10 it is reset to the displayed item's id.
     */
    private var audioId: String? = null

    /**
     * The overlay made visible only for event type 37 with data 14 and hidden for the other values
     * of that event.
     */
    private var lockView: ArticleAudioPlayEndBuyMiYuView? = null

    /**
     * Both thumb drawables are reloaded on every setSeekBarLoading call; thumbAnimator exists only
     * while the loading thumb is shown.
     */
    private var rotateThumbDrawable: Drawable? = null
    private var solidThumb: Drawable? = null
    private var thumbAnimator: ObjectAnimator? = null

    /**
     * Stays null until setData or update finds an item, and while it is null refreshView draws
     * nothing.
     */
    private var audioBean: CourseVideoBean.ListBean? = null

    /**
     * Only swaps the stored queue; nothing is refreshed and the player is not told.
     */
    var mAudioQueue: CourseVideoBean?
        get() = audioQueue
        set(audioQueue) {
            this.audioQueue = audioQueue
        }

    init {
        // Inflating with this as the root attaches the children, so the synthetic view properties
        // used below resolve inside this hierarchy.
        LayoutInflater.from(mContext).inflate(R.layout.layout_article_audio_detail_header_play, this)
        iv_audio_play?.setOnClickListener(this)
        iv_audio_pre?.setOnClickListener(this)
        iv_audio_next?.setOnClickListener(this)
        iv_audio_goback_10?.setOnClickListener(this)
        iv_audio_go_forward_10?.setOnClickListener(this)
        tv_speed?.setOnClickListener(this)
        // Progress units are milliseconds because refreshView sets max to the manager's duration,
        // which is why every label divides by 1000.
        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for programmatic progress changes too, so the touch label keeps up even
                // while hidden.
                tv_current_time_touch?.text = DateUtils.formatTime(progress / 1000)
            }

            // While dragging, the touch labels replace the normal time labels and the speed
            // button.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                tv_current_time_touch?.setVisible(true)
                tv_duration_time_touch?.setVisible(true)
                tv_current_time?.setVisible(false)
                tv_duration_time?.setVisible(false)
                tv_speed?.setVisible(false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tv_current_time_touch?.setVisible(false)
                tv_duration_time_touch?.setVisible(false)
                tv_current_time?.setVisible(true)
                tv_duration_time?.setVisible(true)
                tv_speed?.setVisible(true)
                // The seek is sent only on release, so a drag produces one seek; the label and
                // audioBean.current are updated as well so that later refreshes and skips start
                // from the new position.
                VideoPlayerManager.getInstance().seekWhenReady(seekBar.progress)
                tv_current_time?.text = DateUtils.formatTime(seekBar.progress / 1000)
                if (audioBean != null) {
                    audioBean!!.current = seekBar.progress
                }
            }
        })
    }

    /**
     * The animator repeats forever, so it is cancelled here to stop it from running after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        thumbAnimator?.cancel()
        thumbAnimator = null
    }

    /**
     * A null queue returns at once, leaving the earlier queue, id and lock view unchanged and the
     * lock view not updated.
     */
    fun setData(courseVideoBean: CourseVideoBean?, audioId: String, lockView: ArticleAudioPlayEndBuyMiYuView) {
        if (courseVideoBean == null) {
            return
        }
        audioQueue = courseVideoBean
        this.audioId = audioId
        this.lockView = lockView

        // There are three paths: with no current item, or with a different item, the queue is
        // searched and playback is started with the seek bar disabled until a later event enables
        // it; with the same id, the manager's item and queue are adopted without restarting.
        val currentItem = VideoPlayerManager.getInstance().currentItem
        if (currentItem == null) {
            setSeekBarEnable(false)
            findCurrentAudio()
        } else {
            // An empty audioId never matches, so it always takes the search-and-start path.
            if (!TextUtils.isEmpty(audioId)
                    && TextUtils.equals(currentItem.id, audioId)) {
                // 已在播放
                audioBean = VideoPlayerManager.getInstance().currentItem
                audioQueue = VideoPlayerManager.getInstance().courseVideo
                refreshView()
                setSeekBarLoading(false)
                // The play button is selected only in state 3, and buffered progress is refreshed
                // only for states 3 and 4.
                if (VideoPlayerManager.getInstance().playerState == 3) {
                    iv_audio_play?.isSelected = true
                } else {
                    iv_audio_play?.isSelected = false
                }
                if (VideoPlayerManager.getInstance().playerState == 3) {
                    updateBufferedProgress()
                } else if (VideoPlayerManager.getInstance().playerState == 4) {
                    updateBufferedProgress()
                }
            } else {
                // 切换了播放源
                setSeekBarEnable(false)
                findCurrentAudio()
            }
        }

        // Runs on every non-null path, after audioQueue may have been replaced by the manager's
        // queue.
        lockView?.setData(audioQueue)
    }

    /**
     * index counts null entries too, so it stays equal to the list position given to setPlaylist;
     * for example, with list [A, null, B] and audioId B, playback starts at index 2. Every
     * matching entry calls setPlaylist and playCurrent, and the last match is the one left in
     * audioBean.
     */
    private fun findCurrentAudio() {
        if (audioQueue != null && audioQueue!!.list != null) {
            var index = 0
            for (listBean in audioQueue!!.list!!) {
                if (listBean != null) {
                    if (TextUtils.equals(listBean.id, audioId)) {
                        audioBean = listBean
                        VideoPlayerManager.getInstance().setPlaylist(audioQueue, index, true, 1)
                        VideoPlayerManager.getInstance().playCurrent()
                    }
                }
                index++
            }
        }
        refreshView()
    }

    /**
     * Previous and next buttons are dimmed to 0.5 when the manager has no item on that side, but
     * they still take clicks; onClick checks for the neighbouring item again itself.
     */
    private fun refreshView() {
        if (audioBean == null) {
            return
        }
        ImageLoader.loadRoundedImage(mContext, iv_image_play, audioQueue?.serues?.image, DensityUtils.dp2px(10))
        if (VideoPlayerManager.getInstance().previousItem != null) {
            iv_audio_pre?.alpha = 1f
        } else {
            iv_audio_pre?.alpha = 0.5f
        }
        if (VideoPlayerManager.getInstance().nextItem != null) {
            iv_audio_next?.alpha = 1f
        } else {
            iv_audio_next?.alpha = 0.5f
        }
        updateSpeed()
        updateSkipButtons(audioBean!!.current)
        // max is set before progress so the new position is not clamped by an older, smaller max.
        sb_progress.max = VideoPlayerManager.getInstance().duration
        sb_progress?.progress = audioBean!!.current
        tv_current_time?.text = DateUtils.formatTime(audioBean!!.current / 1000)
        tv_duration_time?.text = DateUtils.formatTime(VideoPlayerManager.getInstance().duration / 1000)
        tv_duration_time_touch?.text = "/" + DateUtils.formatTime(VideoPlayerManager.getInstance().duration / 1000)
    }

    /**
     * speedIndex picks from this list by position; for example, index 2 shows the 1.25 label.
     */
    private fun updateSpeed() {
        val speedIndex = VideoPlayerManager.getInstance().speedIndex
        val list = arrayListOf("0.5", "1.0", "1.25", "1.5", "1.75", "2.0")
        tv_speed?.text = "倍速" + list[speedIndex]
    }


    /**
     * Dispatches on the event type code, and a null message or unlisted type does nothing. For
     * type 38, the method returns early if there is no current item; otherwise it follows the
     * manager's item and queue unless in single-item mode, where it copies only the position into
     * the existing audioBean.
     */
    fun update(observable: Observable?, data: EventMessage?) {
        when (data?.type) {
            39 -> updateBufferedProgress()
            38 -> {
                val currentItem = VideoPlayerManager.getInstance().currentItem
                val courseVideo = VideoPlayerManager.getInstance().courseVideo
                if (currentItem == null)
                    return
                if (!VideoPlayerManager.getInstance().isSingleItem()) {
                    audioBean = currentItem
                    audioQueue = courseVideo
                } else {
                    audioBean?.current = currentItem.current
                }
                sb_progress?.progress = currentItem.current
                tv_current_time?.text = DateUtils.formatTime(currentItem.current / 1000)
                // The skip buttons use audioBean's position, or 0 when no item is held, while the
                // bar and label above use the manager's item directly.
                val current = audioBean?.current ?: 0
                updateSkipButtons(current)
            }
            37 -> {
                // For type 37 the payload must be an Int, since the as cast throws for any other
                // type.
                when (data?.data as Int) {
                    // Resyncs the item as type 38 does, points audioId at the shown item so later
                    // setData calls compare against it, then redraws everything and enables the
                    // bar.
                    10 -> {
                        val currentItem = VideoPlayerManager.getInstance().currentItem
                        val courseVideo = VideoPlayerManager.getInstance().courseVideo
                        if (currentItem != null) {
                            if (!VideoPlayerManager.getInstance().isSingleItem()) {
                                audioBean = currentItem
                                audioQueue = courseVideo
                            } else {
                                audioBean?.current = currentItem.current
                            }
                        }
                        audioId = audioBean?.id
                        refreshView()
                        iv_audio_play?.isSelected = true
                        lockView?.setVisible(false)
                        setSeekBarEnable(true)
                        setSeekBarLoading(false)
                    }
                    13 -> {
                        lockView?.setVisible(false)
                        iv_audio_play?.isSelected = true
                        setSeekBarEnable(true)
                        setSeekBarLoading(false)
                    }
                    // Shows the spinning thumb and blocks seeking.
                    17 -> {
                        setSeekBarEnable(false)
                        setSeekBarLoading(true)
                    }
                    // Shows the lock overlay and blocks seeking with the normal thumb.
                    14 -> {
                        lockView?.setVisible(true)
                        setSeekBarEnable(false)
                        setSeekBarLoading(false)
                    }
                    else -> {
                        lockView?.setVisible(false)
                        iv_audio_play?.isSelected = false
                        setSeekBarEnable(true)
                        setSeekBarLoading(false)
                    }
                }
            }
        }
    }

    /**
     * Buffered progress uses the same millisecond units as the bar; for example, a duration of
     * 200000 with bufferedPercent 25 gives 25 * 200000 / 100 = 50000. Multiplying before dividing
     * avoids losing the percent to integer division.
     */
    private fun updateBufferedProgress() {
        val max: Int = VideoPlayerManager.getInstance().duration
        val secondaryProgress = VideoPlayerManager.getInstance().bufferedPercent * max / 100
        sb_progress.setSecondaryProgress(secondaryProgress)
        tv_duration_time?.text = DateUtils.formatTime(max / 1000)
        tv_duration_time_touch?.text = "/" + DateUtils.formatTime(max / 1000)
    }

    /**
     * Disabling also blocks touch, so the seek path in the listener cannot fire while the bar is
     * disabled.
     */
    private fun setSeekBarEnable(isEnable: Boolean) {
        if (isEnable) {
            sb_progress?.isClickable = true
            sb_progress?.isEnabled = true
            sb_progress?.isFocusable = true
        } else {
            sb_progress?.isClickable = false
            sb_progress?.isEnabled = false
            sb_progress?.isFocusable = false
        }

    }

    /**
     * The play button acts by player state: 3 pauses, 6, 2 or 5 call playCurrent, 4 resumes, and
     * any other state is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_audio_play -> {
                if (VideoPlayerManager.getInstance().playerState == 3) {
                    VideoPlayerManager.getInstance().pause()
                } else if (VideoPlayerManager.getInstance().playerState == 6
                        || VideoPlayerManager.getInstance().playerState == 2
                        || VideoPlayerManager.getInstance().playerState == 5) {
                    VideoPlayerManager.getInstance().playCurrent()
                }else if (VideoPlayerManager.getInstance().playerState == 4) {
                    VideoPlayerManager.getInstance().resume()
                }
            }
            R.id.iv_audio_pre -> {
                if (VideoPlayerManager.getInstance().previousItem != null) {
                    // The bar is reset before switching so it does not show the old position until
                    // the next progress event.
                    sb_progress.progress = 0
                    VideoPlayerManager.getInstance().playPrevious()
                }
            }
            R.id.iv_audio_next -> {
                if (VideoPlayerManager.getInstance().nextItem != null) {
                    // When canPlayItem returns true for the next index, a toast is shown and the
                    // skip is cancelled.
                    if (VideoPlayerManager.getInstance().canPlayItem(audioQueue, VideoPlayerManager.getInstance().currentIndex + 1)) {
                        ToastUtils.showShort(R.string.article_unlock_tip)
                        return
                    }
                    sb_progress.progress = 0
                    VideoPlayerManager.getInstance().playNext()
                }
            }
            // Steps back 10 seconds, clamped at zero; for example, 7000 minus 10000 gives -3000,
            // which becomes 0. The new position goes to audioBean, the manager, the label and the
            // bar together.
            R.id.iv_audio_goback_10 -> {
                var time = if (audioBean != null) audioBean!!.current else 0
                time -= 10 * 1000
                if (time < 0) time = 0
                if (audioBean != null) {
                    audioBean!!.current = time
                }
                VideoPlayerManager.getInstance().seekWhenReady(time)
                tv_current_time?.text = DateUtils.formatTime(time / 1000)
                sb_progress.progress = time
                updateSkipButtons(time)
            }
            // Works only when the duration is known and positive, and clamps to it; for example, a
            // duration of 95000 with current 90000 gives 100000, which becomes 95000.
            R.id.iv_audio_go_forward_10 -> {
                val duration: Int = VideoPlayerManager.getInstance().duration
                if (duration > 0) {
                    var time = 0
                    if (audioBean != null) time = audioBean!!.current
                    time += 10 * 1000
                    if (time > duration) time = duration
                    if (audioBean != null) {
                        audioBean!!.current = time
                    }
                    VideoPlayerManager.getInstance().seekWhenReady(time)
                    tv_current_time?.text = DateUtils.formatTime(time / 1000)
                    sb_progress.progress = time
                    updateSkipButtons(time)
                }
            }
            R.id.tv_speed -> {
                // The speed label is re-read on every dismissal, whether or not the speed changed.
                AudioSpeedDialog.Builder(context).create().setOnDismissListener(DialogInterface.OnDismissListener {
                    updateSpeed()
                }).show()
            }
        }
    }

    private fun setSeekBarLoading(isLoading: Boolean) {
        // Cancelling first ensures that at most one animator drives the thumb.
        thumbAnimator?.cancel()
        thumbAnimator = null
        // 加载Seekbar的loading样式drawable
        rotateThumbDrawable = ResourceUtils.getDrawable(R.drawable.progress_seekbar_thumb_rotation_icon)
        // 加载Seekbar的普通样式drawable
        solidThumb = ResourceUtils.getDrawable(R.drawable.shape_seekbar_current_point_bg)
        if (isLoading) {
            // thumb属于loading状态，通过setLevel要求其旋转
            thumbAnimator = ObjectAnimator.ofInt(rotateThumbDrawable, "level", 0, 10000)
            thumbAnimator?.repeatCount = ValueAnimator.INFINITE
            thumbAnimator?.duration = 1000
            thumbAnimator?.interpolator = LinearInterpolator()
            thumbAnimator?.start()

            sb_progress?.thumb = rotateThumbDrawable
        } else {
            // 现在不是loading状态了，设为默认的
            sb_progress?.thumb = solidThumb
        }
    }

    /**
     * Back is dimmed only at exactly 0, and forward only when the position equals a positive
     * duration; for example, current 95000 with duration 95000 dims forward, while any lower
     * position keeps both at full alpha.
     */
    private fun updateSkipButtons(current: Int) {
        val duration = VideoPlayerManager.getInstance().duration
        if (current == 0) {
            iv_audio_goback_10?.alpha = 0.5f
        } else {
            iv_audio_goback_10?.alpha = 1f
        }
        if (current == duration && duration > 0) {
            // 已到末尾
            iv_audio_go_forward_10?.alpha = 0.5f
        } else {
            iv_audio_go_forward_10?.alpha = 1f
        }
    }
}
