/*
 * Plays a local video file as a looping background inside the given container, using one
 * IjkVideoView that is replaced on each playVideo call. The pause, resume and release methods act
 * on the current view and keep the container's keepScreenOn in step with playback.
 */
package com.ralberen.keyboard.core

import android.view.View
import android.view.ViewGroup
import com.ralberen.biz.video.ijkplayer.IjkVideoView
import com.ralberen.keyboard.activity.base.BaseActivity
import java.io.File
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * 视频背景帮助类
 */
class VideoBgHelper(private val mActivity: BaseActivity, private val mContainer: ViewGroup?) : IMediaPlayer.OnErrorListener {

    private var playerView: IjkVideoView? = null
    private var path = ""

    private var retryCount = 0

    fun playVideo(patch: String) {
        // If the container is missing, the activity is destroyed or the file does not exist, the
        // call returns and any previous video keeps playing.
        if (mContainer == null) {
            return
        }
        if (mActivity.isDestroy) {
            return
        }
        if (!File(patch).exists()) {
            return
        }
        path = patch

        // The old player is released and its view removed before the new one is added, so the
        // container holds a single player.
        playerView?.apply { release() }
        mContainer.removeAllViews()
        playerView = IjkVideoView(mActivity, 3).apply {
            mContainer?.addView(this)
            setVideoPath(patch)
            setOnErrorListener(this@VideoBgHelper)
            // 播放结束后重新开始，循环播放
            setOnCompletionListener {
                playerView?.start()
            }
            start()
            mContainer.keepScreenOn = true
        }
    }

    fun pause() {
        playerView?.pause()
        mContainer?.keepScreenOn = false
    }

    fun resume() {
        playerView?.apply {
            // A paused player restarts only when its container is visible, so a hidden background
            // stays paused.
            if (!isPlaying && mContainer?.visibility == View.VISIBLE) {
                start()
                mContainer?.keepScreenOn = true
            }
        }
    }

    fun release() {
        playerView?.apply {
            // The error listener is cleared before release, so this helper gets no error callbacks
            // during teardown.
            setOnErrorListener(null)
            release()
        }
        mContainer?.keepScreenOn = false
    }

    override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        // Returning true reports every playback error as handled.
        return true
    }

}
