package com.ralberen

/**
 * A membership coupon from the coupon list; state records whether its bubble was shown already.
 */
class VipCouponBean(val couponId: String, val title: String) {

    var state: Int = STATE_NEW

    val isAvailable: Boolean
        get() = state == STATE_NEW

    fun markUsed() {
        state = STATE_USED
    }

    companion object {
        const val STATE_NEW = 0
        const val STATE_USED = 1
    }
}
