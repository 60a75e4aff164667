package com.ralberen.keyboard.keyboard.bulletphrase

import android.support.v4.app.Fragment

/**
 * The VIP guide page that PhraseBulletGuideMiYuAct hosts (the 3B or the V2 fragment).
 */
interface BasePhraseBullet {
    /** True while a payment started on the page is under way. */
    fun isPaying(): Boolean

    fun getFragment(): Fragment
}
