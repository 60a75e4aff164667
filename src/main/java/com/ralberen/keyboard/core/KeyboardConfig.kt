package com.ralberen.keyboard.core

import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils

/**
 * The keyboard's look as the popups over it read it: whether a theme is loaded, and the theme
 * colour they take as their background then.
 */
class KeyboardConfig private constructor() {

    val isThemeEnabled: Boolean
        get() = ThemeManager.isThemeEnabled()

    val themeColor: Int
        get() = DrawableUtils.getThemeColor(ThemeManager.spaceKeyWidth)

    companion object {
        @JvmStatic
        val instance = KeyboardConfig()
    }
}
