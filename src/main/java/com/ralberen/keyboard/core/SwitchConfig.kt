package com.ralberen.keyboard.core

/**
 * Switches for the seasonal and trial entries of the phrase page. No server of the app turns
 * them on, so each entry stays hidden.
 */
class SwitchConfig {
    companion object {
        /** The Qixi (Chinese Valentine's Day) sale banner. */
        fun isQixiBannerEnabled(): Boolean = false

        /** The avatar-editing entry. */
        fun isAvatarEditEnabled(): Boolean = false

        /** The campaign ("active") banner in place of the plain one. */
        fun isActiveEnabled(): Boolean = false
    }
}
