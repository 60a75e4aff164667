/*
 * Shared constants for the marquee feature: colour palettes as hex strings, mode ids, unlock and
 * payment flags, speed and size defaults, and the key names and default values of a stored scroll
 * configuration.
 */
package com.ralberen.keyboard.core

class MarqueeConstants {
    companion object {
        /**
         * The text palette has ten colours and the background palette nine, in different orders,
         * so an index only has meaning for the array it was taken from.
         */
        val sTextColorArray = arrayOf("#99FE02", "#FFFFFF", "#00FFFF", "#FF0000", "#FFFF00", "#FF33FF", "#33FF66", "#3333FF", "#6600FF", "#000000")

        val sBgColorArray = arrayOf("#000000", "#6600FF", "#99FE02", "#00FFFF", "#FF0000", "#FFFF00", "#FF33FF", "#33FF66", "#3333FF")

        /**
         * Mode ids are strings, unlike the Int content and title type values below.
         */
        val MARQUEE_EMOJI = "1"

        val MARQUEE_ROLLING = "2"

        val MARQUEE_SPLIT = "3"

        val EMOJI_CONTENT_TYPE = 10

        val EMOJI_TITLE_TYPE = 11

        const val UNLOCK_TIME = "unlock_time"
        const val UNLOCK_LIST = "unlock_list"
        const val PAY_UNLOCK_LIST = "pay_unlock_list"

        const val VIDEO_FREE_FLAG = "0"
        const val VIDEO_NEED_AD_FLAG = "1"
        const val VIDEO_NEED_PAY_FLAG = "2"

        const val DEFAULT_SPEED = 66
        const val DEFAULT_SPLIT_SPEED = 2000

        // 字体大小默认值
        const val FONT_SIZE_DEFAULT = 48F

        const val LOCK_TYPE = 1
        const val UNLOCK_TYPE = 0

        // 滚动配置键
        const val CONFIG_CONTENT = "content"
        const val CONFIG_SPEED_SUFFIX = "speed"
        const val CONFIG_DIRECTION_SUFFIX = "direction"
        const val CONFIG_FONT_COLOR_INDEX_SUFFIX = "font_color"
        const val CONFIG_BG_INDEX_SUFFIX = "bg_index"
        const val CONFIG_FONT_SIZE_SUFFIX = "font_size"
        const val CONFIG_FONT_FACE_SUFFIX = "font_face"
        // 滚动配置的默认值
        const val DIRECTION_DEFAULT = "port"
        /**
         * Index defaults are held as strings, so a caller must parse them before using them to
         * index an array.
         */
        const val BG_INDEX_DEFAULT = "0"
        const val FONT_COLOR_DEFAULT_INDEX = "1"

        const val SPLIT_FLAG = "split"
        const val SPLIT_CONTENT = "split_content"
        const val SPLIT_UNLOCK = "split_unlock"
        /** The split screen's page delay in ms (the rolling screen's "speed" is pixels a tick). */
        const val SPLIT_SPEED = "split_speed"

        const val MARQUEE_ANIMATION_TIME = 60L
    }
}
