package com.ralberen.keyboard.constants

/** The ad switch of the phrase search page's feed strip: as the phrase home page's switch. */
object AdConfig {
    @JvmStatic
    fun isAdEnabled(): Boolean = AdSwitch.isPhraseAdEnabled()
}
