package com.ralberen.keyboard.core

/**
 * Told of each change made in the marquee (LED text) settings panel.
 */
interface MarqueeSettingListener {
    fun onUpdateSpeed(speed: Float)

    fun onUpdateFont(fontName: String, position: Int)

    fun onUpdateTextSize(size: Float)

    fun onUpdateTextColor(position: Int)

    fun onUpdateBg(position: Int)

    fun onUpdateDirection(portrait: Boolean)

    fun onUpdateVideoBg(path: String, position: Int)
}
