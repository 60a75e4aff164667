package com.ralberen.keyboard.constants

import android.content.Context
import com.ralberen.keyboard.core.LoginHelper

/**
 * The courses that a free gift opened for a limited time: the gift holds the course session ids
 * and the end of the free time (s). A gift course counts as bought until then.
 */
object SessionConstants {

    /** Whether the offers leave out the free goods (cloud switch, off). */
    @JvmStatic
    fun isFreeDisabled(): Boolean = false

    /** Whether the course is open through the free gift (and so shown as bought). */
    @JvmStatic
    fun isShoppingSession(sessionid: String?): Boolean = FeatureConfig.isFreeSession(sessionid)

    @JvmStatic
    fun isLimitedFree(sessionid: String?): Boolean = FeatureConfig.isTimeLimited(sessionid)

    /** The free gift of courses. */
    class FreeGiftBean(val sessionids: String?, val expire_time: Long)

    object FeatureConfig {
        private const val PREFS = "free_gift_sessions"

        private fun prefs() = try {
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?)
                ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun isLogin(): Boolean = LoginHelper.isLogin()

        /** Keeps the gift that the account received. */
        @JvmStatic
        fun setFreeGiftBean(sessionids: String?, expireTimeSeconds: Long) {
            prefs()?.edit()?.putString("sessionids", sessionids)?.putLong("expire_time", expireTimeSeconds)?.apply()
        }

        @JvmStatic
        fun getFreeGiftBean(): FreeGiftBean? {
            val prefs = prefs() ?: return null
            val ids = prefs.getString("sessionids", null) ?: return null
            return FreeGiftBean(ids, prefs.getLong("expire_time", 0L))
        }

        /** The gift's course ids joined by commas, or null without a gift or login. */
        @JvmStatic
        fun getSessionIds(): String? = if (isLogin()) getFreeGiftBean()?.sessionids else null

        /** Whether the course is one of the logged-in user's gift courses and the gift runs. */
        @JvmStatic
        fun isTimeLimited(sessionid: String?): Boolean {
            if (sessionid.isNullOrEmpty() || !isLogin()) return false
            val gift = getFreeGiftBean() ?: return false
            if (gift.expire_time * 1000 <= System.currentTimeMillis()) return false
            return gift.sessionids?.split(",")?.contains(sessionid) == true
        }

        @JvmStatic
        fun isFreeSession(sessionid: String?): Boolean = isTimeLimited(sessionid)
    }
}
