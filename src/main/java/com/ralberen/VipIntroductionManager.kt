package com.ralberen

import com.ralberen.keyboard.core.ApiUrls

/**
 * Where the membership is introduced and renewed (the page the VIP bubbles open).
 */
class VipIntroductionManager private constructor() {

    /** On the app's server, whose host is the setting ApiUrls reads. */
    val vipIntroductionUrl: String
        get() = ApiUrls.HOST + "/page/vip-introduction"

    companion object {
        private val instance = VipIntroductionManager()

        @JvmStatic
        fun getInstance(): VipIntroductionManager = instance
    }
}
