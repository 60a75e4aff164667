package com.ralberen.biz.nurvideoijkplayer.nurvideoplayer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.ralberen.biz.nurvideoijkplayer.nurvideoplayer.listener.OnMediaListener
import com.ralberen.biz.video.ijkplayer.IjkVideoView
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * The player inside [NurVideoView]: the video surface ([ijkVideoView]), a cover picture
 * ([backgroundImageView]) and a control bar with back, progress and full-screen buttons.
 */
class NurVideoPlayer(context: Context) : FrameLayout(context) {

    val ijkVideoView: IjkVideoView = IjkVideoView(context, 0)
    val backgroundImageView: ImageView = ImageView(context)
    val backImageView: ImageView = ImageView(context)
    val maxImageView: ImageView = ImageView(context)
    val seekBar: SeekBar = SeekBar(context)
    private val controlBar = LinearLayout(context)
    private var mediaListener: OnMediaListener? = null

    /** The player of the current video; null before [setUp]. */
    val mediaPlayer: IMediaPlayer?
        get() = ijkVideoView.mediaPlayer

    init {
        addView(ijkVideoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        backgroundImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(backgroundImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        controlBar.orientation = LinearLayout.HORIZONTAL
        controlBar.gravity = Gravity.CENTER_VERTICAL
        backImageView.setImageResource(android.R.drawable.ic_media_previous)
        maxImageView.setImageResource(android.R.drawable.ic_menu_crop)
        seekBar.max = 100
        controlBar.addView(backImageView)
        controlBar.addView(seekBar, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        controlBar.addView(maxImageView)
        addView(controlBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        isActivated = false
    }

    fun setBgColor(color: Int) {
        setBackgroundColor(color)
    }

    /** Loads the video; the cover stays until it plays. */
    fun setUp(activity: Activity?, uri: Uri?) {
        if (uri == null) {
            return
        }
        isActivated = true
        ijkVideoView.setVideoPath(uri.toString())
    }

    fun setOnMediaListener(mediaListener: OnMediaListener?) {
        this.mediaListener = mediaListener
    }

    fun setOnPreparedListener(onPreparedListener: IMediaPlayer.OnPreparedListener?) {
        ijkVideoView.setOnPreparedListener(onPreparedListener)
    }

    /** Plays from [position] (ms). */
    fun start(position: Int) {
        ijkVideoView.seekTo(position.toLong())
        start()
    }

    fun start() {
        backgroundImageView.visibility = GONE
        ijkVideoView.start()
    }

    fun pause() {
        ijkVideoView.pause()
    }

    fun showControllers() {
        controlBar.visibility = VISIBLE
    }

    fun hideControls() {
        controlBar.visibility = GONE
    }

    /** Ends playback and lets the player go; a new [setUp] is needed to play again. */
    fun stopPlay() {
        ijkVideoView.release()
        isActivated = false
        backgroundImageView.visibility = VISIBLE
        seekBar.progress = 0
    }

    /** The player takes no key itself; the view's host handles them. */
    fun onKeyDown(keyCode: Int): Boolean {
        return false
    }
}
