/*
 * Wraps a NurVideoPlayer child in a FrameLayout, forwards playback, listener and control calls to
 * it, and tracks portrait versus landscape state. The constructor reads the height and background
 * colour from XML attributes, builds the player, and then applies the height. The player's back
 * and maximise icons route into onBackPressed and the onChangeOrientation callback.
 * changeScreenOrientation switches the host activity's orientation and fullscreen flag, then
 * notifies the media listener and the orientation listener.
 */
package com.ralberen.biz.nurvideoijkplayer.nurvideoplayer

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Color
import android.net.Uri
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralberen.biz.R
import com.ralberen.biz.nurvideoijkplayer.nurvideoplayer.listener.OnMediaListener
import kotlin.jvm.JvmOverloads
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class NurVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private var mediaListener: OnMediaListener? = null
    private var activity: Activity? = null
    private var onBackListener: (() -> Unit)? = null
    var iv_max: ImageView? = null
    var iv_video_back: ImageView? = null
    private var viewVideoPlayer: NurVideoPlayer? = null
    private var paused: Boolean = false
    var isPortrait = true
    private var onChangeOrientation: (Boolean) -> Unit = {}
    private var onChangeOrientationListener: (() -> Unit) = {}
    /**
     * 控件高度
     */
    private var viewHeight = 0

    private var bgColor: Int = 0

    /**
     * Attributes are read before initVideoView because bgColor is handed to the player there. The
     * height is applied afterwards because it needs the player to exist. Without attrs, bgColor
     * keeps its default of 0.
     */
    init {
        attrs?.let {
            val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.NurVideoView)
            // The -1 default means no height was set, so the check below skips resizing.
            viewHeight = typedArray.getDimension(R.styleable.NurVideoView_video_view_height, -1f).toInt()
            bgColor = typedArray.getColor(R.styleable.NurVideoView_video_background_color, Color.BLACK)
            typedArray.recycle()
        }
        initVideoView()
        if (viewHeight > 0) {
            setVideoViewHeight(viewHeight)
        }
    }


    /**
     * initialize VideoView
     */
    private fun initVideoView() {
        // A failure here is only printed and may leave viewVideoPlayer null, after which every
        // method below that uses ?. silently does nothing.
        try {
            // This is null when the context is not an Activity, so changeScreenOrientation then
            // flips isPortrait without touching any window.
            activity = context as? Activity
            viewVideoPlayer = NurVideoPlayer(context)
            viewVideoPlayer?.setBgColor(bgColor)
            addView(viewVideoPlayer)

            iv_max = viewVideoPlayer?.maxImageView
            iv_video_back = viewVideoPlayer?.backImageView
            iv_video_back?.setOnClickListener { onBackPressed() }
            // The current isPortrait value is passed to the callback, which is a no-op until
            // setOnChangeOrientation is called.
            iv_max?.setOnClickListener { onChangeOrientation.invoke(isPortrait) }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * This has an effect only when the underlying player is an IjkMediaPlayer; any other player
     * ignores the speed.
     */
    fun setSpeed(v: Float) {
        (viewVideoPlayer?.mediaPlayer as? IjkMediaPlayer)?.setSpeed(v)
    }


    /**
     * hooked up back operation
     */
    fun onBackPressed() {
        // A registered back listener replaces the default handling entirely.
        onBackListener?.let {
            it.invoke()
        } ?: run {
            // In portrait the activity is finished. In landscape the orientation callback receives
            // false instead, and changeScreenOrientation is not called directly.
            if (isPortrait) {
                (context as? Activity)?.finish()
            } else {
                onChangeOrientation.invoke(false)
            }
        }
    }

    /**
     * super is not called, so the colour goes to the player rather than to this layout's own
     * background.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        viewVideoPlayer?.setBgColor(color)
    }

    fun setOnChangeOrientation(act: (Boolean) -> Unit) {
        onChangeOrientation = act
    }


    fun getIjkVideoView() = viewVideoPlayer?.ijkVideoView


    /**
     * get playing progress
     */
    val seekProgress: Int
        get() {
            // Returns -1 when there is no player or seek bar.
            viewVideoPlayer?.seekBar?.let {
                return it.progress
            }
            return -1
        }

    fun isPlaying(): Boolean {
        return viewVideoPlayer?.ijkVideoView?.isPlaying ?: false
    }

    /**
     * change video controller height
     */
    private fun setVideoViewHeight(h: Int) {
        // Width is forced to MATCH_PARENT and any earlier layout params are replaced.
        viewVideoPlayer?.layoutParams =FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h)
    }

    /**
     * initialize url
     */
    fun setUp(activity: Activity?, url: String?) {
        setUp(activity, url?.let { Uri.parse(it) })
    }

    fun setUp(activity: Activity?, uri: Uri?) {
        viewVideoPlayer?.setUp(activity, uri)
        // Playback starts immediately after setup.
        viewVideoPlayer?.ijkVideoView?.start()
    }

    /**
     * set Listener
     */
    fun setOnMediaListener(mediaListener: OnMediaListener?) {
        // Kept here as well so that changeScreenOrientation can report orientation changes to it.
        this.mediaListener = mediaListener
        viewVideoPlayer?.setOnMediaListener(mediaListener)
    }

    fun setOnPreparedListener(onPreparedListener: IMediaPlayer.OnPreparedListener?) {
        viewVideoPlayer?.setOnPreparedListener(onPreparedListener)
    }

    /**
     * start to play
     *
     * @param position
     */
    fun start(position: Int) {
        viewVideoPlayer?.start(position)
    }


    /**
     * start to play
     */
    fun start() {
        viewVideoPlayer?.start()
    }

    /**
     * pause
     */
    fun pause() {
        paused = true
        viewVideoPlayer?.pause()
    }

    /**
     * resume playing
     */
    fun resume() {
        // Restarts only after pause(). Calling start() directly does not clear paused, so a later
        // resume() restarts again.
        if (paused) {
            viewVideoPlayer?.start()
            paused = false
        }
    }

    /**
     * display control bar
     */
    fun showControllers() {
        // Controls are shown only while the player's activated state is true.
        if (viewVideoPlayer?.isActivated == true) {
            viewVideoPlayer?.showControllers()
        }
    }

    val backgroundImageView: ImageView?
        get() = viewVideoPlayer?.backgroundImageView

    val isFullScreen: Boolean
        get() = !isPortrait


    /**
     * hide control bar
     */
    fun hideControls() {
        viewVideoPlayer?.hideControls()
    }

    /**
     * stop playing
     */
    fun stopPlay() {
        viewVideoPlayer?.stopPlay()
    }




    /**
     * listen on back
     */
    fun setOnBackListener(onBackListener: () -> Unit) {
        this.onBackListener = onBackListener
    }

    /**
     * listen on change orientation
     */
    fun setOnChangeOrientationListener(onChangeOrientationListener: () -> Unit) {
        this.onChangeOrientationListener = onChangeOrientationListener
    }

    fun onKeyDown(keyCode: Int): Boolean {
        // Returns true only when the player consumed the key.
        if (viewVideoPlayer?.onKeyDown(keyCode) == true) {
            return true
        }
        return false
    }

    /**
     * change  Screen Orientation
     */
    fun changeScreenOrientation() {
        // For example, from portrait this requests sensor landscape and adds FLAG_FULLSCREEN.
        // isPortrait then becomes false, and the listener receives false.
        if (isPortrait) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        isPortrait = !isPortrait
        mediaListener?.onChangeOrientation(isPortrait)
        onChangeOrientationListener.invoke()

    }


}
