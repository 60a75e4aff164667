package com.ralberen.keyboard.constants

/** The cloud config's ad switch of the phrase home page; off until the config turns it on. */
object AdSwitch {
    @JvmStatic
    fun isPhraseAdEnabled(): Boolean = false
}
