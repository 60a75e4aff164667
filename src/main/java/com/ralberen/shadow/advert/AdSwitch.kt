package com.ralberen.shadow.advert

import com.cyralin.llibrary.utils.AppUtils

/** The ad flow's switch: ads may show once the privacy policy is agreed, and not in audit mode. */
object AdSwitch {
    @JvmStatic
    fun isEnabled(): Boolean = AppUtils.isAdAllowed()
}
