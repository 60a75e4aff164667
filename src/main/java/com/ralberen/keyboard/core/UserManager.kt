package com.ralberen.keyboard.core

import android.content.Context
import com.cyralin.llibrary.utils.ContextUtils
import com.google.gson.Gson
import com.ralberen.biz.bean.AppCloudBean
import com.ralberen.biz.bean.InterstitialAdBean
import com.ralberen.biz.bean.PopupGoodsBean

/**
 * The server's cloud configuration of the user: which offers and layouts show, goods ids and
 * quotas. It is kept as the last reply in its own preferences file; without one every switch is
 * off. Login and VIP state are LoginHelper's.
 */
object UserManager {

    private const val PREFS_NAME = "app_cloud"
    private const val KEY_CLOUD = "app_cloud_bean"

    @Volatile
    private var cached: AppCloudBean? = null

    private fun prefs() = ContextUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getAppCloudBean(): AppCloudBean? {
        cached?.let { return it }
        val json = prefs().getString(KEY_CLOUD, null) ?: return null
        cached = try {
            Gson().fromJson(json, AppCloudBean::class.java)
        } catch (e: Exception) {
            null
        }
        return cached
    }

    /** Stores the configuration that the server returned. */
    @JvmStatic
    fun setAppCloudBean(bean: AppCloudBean?) {
        cached = bean
        prefs().edit().putString(KEY_CLOUD, if (bean == null) null else Gson().toJson(bean)).apply()
    }

    @JvmStatic
    fun getPopupGoods(): PopupGoodsBean? = getAppCloudBean()?.popup_goods

    @JvmStatic
    fun getMemberGoods(): AppCloudBean.MemberGoods? = getAppCloudBean()?.member_goods

    @JvmStatic
    fun getVipUpgradeBean(): AppCloudBean.VipUpgrade? = getAppCloudBean()?.vip_upgrade

    @JvmStatic
    fun getSecondConfig(): AppCloudBean.SecondRetain? = getAppCloudBean()?.second_retain

    /** The repeated VIP offer's goods and limits. */
    @JvmStatic
    fun getUserInfo(): AppCloudBean.RetainPopup? = getAppCloudBean()?.retain_popup

    @JvmStatic
    fun getInterstitialList(): List<InterstitialAdBean>? = getAppCloudBean()?.interstitial_list

    @JvmStatic
    fun getPhraseTabList(): List<AppCloudBean.EmojiTab>? = getAppCloudBean()?.emoji_tabs

    @JvmStatic
    fun getKeyboardType(): String = getAppCloudBean()?.keyboard_type ?: ""

    @JvmStatic
    fun getUserType(): String = getAppCloudBean()?.user_type ?: "0"

    @JvmStatic
    fun getUserExperienceText(): String? = getAppCloudBean()?.user_experience_text

    @JvmStatic
    fun getSaveLimit(): Int = getAppCloudBean()?.avatar_save_limit ?: 0

    @JvmStatic
    fun isNewUser(): Boolean = "1" == getAppCloudBean()?.is_new_user

    @JvmStatic
    fun isOverseasUser(): Boolean = "1" == getAppCloudBean()?.is_overseas

    /** Whether the membership agreement box starts checked. */
    @JvmStatic
    fun isAgreed(): Boolean = "1" == getAppCloudBean()?.agreement_checked

    @JvmStatic
    fun isNewVersion(): Boolean = "1" == getAppCloudBean()?.new_version

    @JvmStatic
    fun isBulletV2Enabled(): Boolean = "1" == getAppCloudBean()?.bullet_v2

    @JvmStatic
    fun isQixiBannerShown(): Boolean = "1" == getAppCloudBean()?.qixi_banner

    @JvmStatic
    fun needShowFreeGift(): Boolean = "1" == getAppCloudBean()?.free_gift

    @JvmStatic
    fun isDebugEnabled(): Boolean = "1" == getAppCloudBean()?.debug
}
