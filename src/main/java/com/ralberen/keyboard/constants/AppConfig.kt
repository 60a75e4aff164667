package com.ralberen.keyboard.constants

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The cloud config's switches of the VIP offers, ads and reward videos, and the lessons that a
 * reward video unlocked. Until the config turns a switch on it is off: no ad, no trial, no free
 * access, and the close button of the offers works as a plain close button.
 */
object AppConfig {

    /** The ad-based unlock switches and counts. */
    @JvmField
    val FeatureFlags = com.ralberen.keyboard.constants.FeatureFlags

    /** Days of friend-circle access that one reward video grants. */
    private const val REWARD_VIP_DAYS = 1

    private var vipExpireTime = 0L

    /** Whether logged-out users see everything without the VIP overlay. */
    @JvmStatic
    fun isEnabled(): Boolean = false

    /** Whether lessons open without login. */
    @JvmStatic
    fun isFullAccess(): Boolean = false

    /** Whether audio lessons offer a free trial listen. */
    @JvmStatic
    fun isTrialEnabled(): Boolean = false

    /** Whether the retain dialog offers VIP to a user who is not paying. */
    @JvmStatic
    fun isVipEnabled(): Boolean = false

    /** Whether the retain dialog offers the free VIP to a user who is paying. */
    @JvmStatic
    fun isVipFreeEnabled(): Boolean = false

    /** Whether the expression market shows its feed ad: as the phrase home page's switch. */
    @JvmStatic
    fun isShowAd(): Boolean = AdSwitch.isPhraseAdEnabled()

    /** Whether the friend-circle VIP view offers a reward video. */
    @JvmStatic
    fun isVideoAdEnabled(): Boolean = false

    /** Whether a touch on the offer dialog's frame counts as a click (off: only the buttons). */
    @JvmStatic
    fun isTouchEnabled(): Boolean = false

    /** 0: buttons only; 1 and 2: the dialog's frame reacts too. */
    @JvmStatic
    fun getTouchMode(): Int = 0

    @JvmStatic
    fun isCloseTouchEnabled(): Boolean = false

    @JvmStatic
    fun isVipTouchEnabled(): Boolean = false

    /** The close button's size in dp. */
    @JvmStatic
    fun getCloseButtonSize(): Int = 15

    /** Records the page code of the screen (the interstitial slot it reports). */
    @JvmStatic
    fun reportPage(code: String?) = FeatureFlags.recordPage(code)

    /** The lessons of a course that a reward video unlocked. */
    @JvmStatic
    fun getFreeList(sessionid: String?): ArrayList<String?> = FeatureFlags.getFreeList(sessionid)

    @JvmStatic
    fun loadFreeList(sessionid: String?): ArrayList<String> = ArrayList(FeatureFlags.getFreeList(sessionid).filterNotNull())

    @JvmStatic
    fun saveFreeList(sessionid: String?, list: List<String?>?) = FeatureFlags.saveFreeList(sessionid, list)

    /** A reward video was watched: the friend-circle access runs REWARD_VIP_DAYS from now. */
    @JvmStatic
    fun refreshVipState() {
        vipExpireTime = System.currentTimeMillis() + REWARD_VIP_DAYS * 24L * 60 * 60 * 1000
    }

    /** The end of the access that the last reward video granted ("" when none). */
    @JvmStatic
    fun getVipExpireTime(): String =
        if (vipExpireTime == 0L) "" else SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).format(Date(vipExpireTime))
}
