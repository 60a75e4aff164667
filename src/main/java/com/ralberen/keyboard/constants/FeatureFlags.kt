package com.ralberen.keyboard.constants

import android.content.Context
import android.content.SharedPreferences

/**
 * The switches and local counts of the ad-based unlocks (watch a reward video, read articles or
 * lessons for free), and the page code that the interstitial ads of a screen report.
 *
 * The switches come from the cloud config; until it turns them on they are off, so every unlock
 * goes through the server's own counts and the VIP checks. The counts are kept per tag in the
 * process' preferences.
 */
object FeatureFlags {

    private const val PREFS = "feature_flags"
    /** Free articles that one watched reward video grants. */
    private const val FREE_PER_REWARD = 3

    /** The page code of the screen shown last (the interstitial slot it reports). */
    @JvmStatic
    var currentPageCode: String? = null
        private set

    private fun prefs(): SharedPreferences? {
        val context = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        } catch (e: Exception) {
            null
        }
        return context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    private fun ids(key: String): MutableList<String> {
        val value = prefs()?.getString(key, "") ?: ""
        return value.split(",").filter { it.isNotEmpty() }.toMutableList()
    }

    private fun saveIds(key: String, ids: List<String>) {
        prefs()?.edit()?.putString(key, ids.joinToString(","))?.apply()
    }

    private fun getCount(key: String): Int = prefs()?.getInt(key, 0) ?: 0

    private fun addCount(key: String, add: Int) {
        prefs()?.edit()?.putInt(key, getCount(key) + add)?.apply()
    }

    // ---- the page code ----

    @JvmStatic
    fun recordPage(code: String?) {
        currentPageCode = code
    }

    @JvmStatic
    fun recordCode(code: String?) = recordPage(code)

    @JvmStatic
    fun recordVisit(code: String?) = recordPage(code)

    @JvmStatic
    fun reportPage(code: String?) = recordPage(code)

    @JvmStatic
    fun setPageTag(code: String?) = recordPage(code)

    @JvmStatic
    fun recordEvent(code: String?) = recordPage(code)

    @JvmStatic
    fun setFlag(code: String?) = recordPage(code)

    // ---- switches of the cloud config ----

    /** The reward-video flow of the keyboard (super-VIP dialog after a video). */
    @JvmStatic
    fun isEnabled(): Boolean = false

    /** Ad mode for the articles of a tag: unlocks by reward video, counted here. */
    @JvmStatic
    fun isEnabled(tag: String?): Boolean = false

    /** Ad mode for the love articles of a tag. */
    @JvmStatic
    fun isVideoVipEnabled(tag: String?): Boolean = false

    /** Whether VIP-only friend-circle tags hide their VIP mark. */
    @JvmStatic
    fun isVipHidden(): Boolean = false

    /** Whether locked lessons show the video (watch to unlock) icon instead of the lock. */
    @JvmStatic
    fun MODE_RECOGNITION(): Boolean = false

    // ---- articles unlocked by reward video (per tag) ----

    /** Articles granted by the reward videos watched so far. */
    @JvmStatic
    fun getSearchNum(tag: String?): Int = getCount("granted_$tag")

    /** Articles of the tag unlocked so far. */
    @JvmStatic
    fun getUsed(tag: String?): Int = ids("unlocked_$tag").size

    @JvmStatic
    fun isUnlocked(tag: String?, id: String?): Boolean = id != null && ids("unlocked_$tag").contains(id)

    /** One article unlocked with the granted quota. */
    @JvmStatic
    fun setFlag(tag: String?, id: String?) {
        if (id.isNullOrEmpty()) return
        val unlocked = ids("unlocked_$tag")
        if (!unlocked.contains(id)) {
            unlocked.add(id)
            saveIds("unlocked_$tag", unlocked)
        }
    }

    /** A reward video was watched: the tag gets more free articles. */
    @JvmStatic
    fun markSuccess(tag: String?) = addCount("granted_$tag", FREE_PER_REWARD)

    // ---- love articles (per tag) ----

    @JvmStatic
    fun getTotalFreeNum(tag: String?): Int = getCount("love_granted_$tag")

    @JvmStatic
    fun getUsedFreeNum(tag: String?): Int = ids("love_read_$tag").size

    @JvmStatic
    fun isFreeArticle(tag: String?, id: String?): Boolean = id != null && ids("love_read_$tag").contains(id)

    @JvmStatic
    fun recordFreeArticle(tag: String?, id: String?) {
        if (id.isNullOrEmpty()) return
        val read = ids("love_read_$tag")
        if (!read.contains(id)) {
            read.add(id)
            saveIds("love_read_$tag", read)
        }
    }

    @JvmStatic
    fun increaseFreeNum(tag: String?) = addCount("love_granted_$tag", FREE_PER_REWARD)

    // ---- course lessons ----

    /** The course ids unlocked for free in a course (by reward video). */
    @JvmStatic
    fun getFreeList(sessionid: String?): ArrayList<String?> = ArrayList(ids("course_free_$sessionid"))

    @JvmStatic
    fun saveFreeList(sessionid: String?, list: List<String?>?) {
        if (sessionid == null) return
        saveIds("course_free_$sessionid", list?.filterNotNull() ?: emptyList())
    }

    /** Whether a lesson was unlocked for free in its course. */
    @JvmStatic
    fun isFreeItem(item: com.ralberen.keyboard.bean.CourseVideoBean.ListBean?): Boolean =
        item?.id != null && ids("course_free_${item.sessionid}").contains(item.id)

    // ---- the phrase purchase guide ----

    /** The guide shows on the first run only, and not after the user closed it. */
    @JvmStatic
    fun shouldShowGuide(isFirst: Boolean): Boolean =
        isFirst && prefs()?.getBoolean("guide_closed", false) != true

    @JvmStatic
    fun markGuideClosed() {
        prefs()?.edit()?.putBoolean("guide_closed", true)?.apply()
        addCount("purchase_pages", 1)
    }

    /** How many times the purchase guide was shown and closed (the entrance code counts it). */
    @JvmStatic
    fun getPurchasePageNum(): Long = getCount("purchase_pages").toLong()

    @JvmStatic
    fun purchasePageNum(): Long = getPurchasePageNum()
}
