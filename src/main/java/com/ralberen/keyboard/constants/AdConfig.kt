package com.ralberen.keyboard.constants

/** The cloud config's ad switch of the phrase search page; off until the config turns it on. */
object AdConfig {
    @JvmStatic
    fun isAdEnabled(): Boolean = false
}
