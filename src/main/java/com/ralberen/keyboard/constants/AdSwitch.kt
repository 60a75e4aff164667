package com.ralberen.keyboard.constants

import com.ralberen.biz.utils.ConfigManager
import com.ralberen.shadow.advert.AdSlotConstants

/**
 * The ad switch of the phrase home page's feed strip: on while ads may show and the server's ad
 * configuration serves the feed slot.
 */
object AdSwitch {
    @JvmStatic
    fun isPhraseAdEnabled(): Boolean = com.ralberen.shadow.advert.AdSwitch.isEnabled()
            && ConfigManager.getInstance().isAdSlotOn(AdSlotConstants.SYXXL_SLOT)
}
