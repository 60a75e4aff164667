package com.ralberen.biz.nurvideoijkplayer.nurvideoplayer.listener

/** Hears what the video view does: the screen switched to portrait (true) or landscape (false). */
interface OnMediaListener {
    fun onChangeOrientation(isPortrait: Boolean)
}
