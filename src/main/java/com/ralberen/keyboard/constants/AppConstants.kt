package com.ralberen.keyboard.constants

import android.content.Context
import android.content.pm.PackageManager
import com.ralberen.keyboard.bean.PhraseVipGoodsBean

/**
 * Rules of the membership offers: which goods WeChat can pay, their price texts, the unit names
 * of the membership types, the offers' countdown, and whether WeChat is installed.
 *
 * WeChat pays one-off goods only; a good it can pay has a numeric svip_type other than 1 (the
 * monthly subscription, which Alipay's contract renews).
 */
object AppConstants {

    /** One day in ms: the countdown of the limited offers restarts each day. */
    @get:JvmName("oneDayMillisValue")
    @JvmStatic
    val oneDayMillis: Long = 24L * 60 * 60 * 1000

    /** The same object under the names the dialogs use. */
    @JvmField
    val config = this

    @JvmField
    val instance = this

    @JvmField
    val svipHelper = this

    /** The user's kind as the guide reads it (not a VIP and not a free-gift user by default). */
    @JvmField
    val userFlags = UserFlags()

    class UserFlags {
        var isVipUser: Boolean = false
        var isFreeUser: Boolean = false
    }

    /** The switching period of the purchase guide's offer. */
    object GUIDE_SWITCH_TIMING {
        @JvmStatic
        fun value(): Long = oneDayMillis
    }

    /** Unit names by svip_type: 1 month (renewed), 2 month, 3 quarter, 4 half year, 5 year, 8 lifetime, 9 gift. */
    private val SVIP_TYPE_NAMES = listOf("月", "月", "月", "季", "半年", "年", "两年", "三年", "终身", "赠送")

    @JvmStatic
    fun oneDayMillis(): Long = oneDayMillis

    @JvmStatic
    fun getOneDayMillis(): Long = oneDayMillis

    @JvmStatic
    fun guideDurationMs(): Long = oneDayMillis

    @JvmStatic
    fun getCountdownMillis(): Long = oneDayMillis

    @JvmStatic
    fun getCountdownMs(): Long = oneDayMillis

    @JvmStatic
    fun getExpireCountdown(): Long = oneDayMillis

    @JvmStatic
    fun svipTypeNames(): List<String> = SVIP_TYPE_NAMES

    @JvmStatic
    fun getTips(): List<String> = SVIP_TYPE_NAMES

    // ---- payment ----

    /** Whether WeChat is preselected instead of Alipay (Alipay is the default). */
    @JvmStatic
    fun isWechatPreferred(): Boolean = false

    @JvmStatic
    fun isWechatPayEnabled(): Boolean = isWechatPreferred()

    @JvmStatic
    fun isAlipayEnabled(): Boolean = isWechatPreferred()

    @JvmStatic
    fun isWxPayOnly(): Boolean = isWechatPreferred()

    @JvmStatic
    fun isAutoRenewEnabled(): Boolean = isWechatPreferred()

    /** Whether WeChat can pay the good (a one-off good: numeric svip_type other than 1). */
    @JvmStatic
    fun supportsWxPay(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean {
        val type = goods?.custom?.svip_type?.toIntOrNull() ?: return false
        return type != 1
    }

    @JvmStatic
    fun supportsWechat(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean = supportsWxPay(goods)

    @JvmStatic
    fun isAvailable(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean = supportsWxPay(goods)

    @JvmStatic
    fun isGoodsPayable(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean = supportsWxPay(goods)

    /** Whether the good is a super-VIP membership (it has a membership type). */
    @JvmStatic
    fun isSvipGoods(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean =
        !goods?.custom?.svip_type.isNullOrEmpty()

    /** The price that is charged now: the first-month price when there is one. */
    @JvmStatic
    fun getPriceText(goods: PhraseVipGoodsBean.SvipGoodsListBean?): String? =
        if (hasFirstMonthDiscount(goods)) goods?.firstDiscountPrice else goods?.price

    @JvmStatic
    fun priceString(goods: PhraseVipGoodsBean.SvipGoodsListBean?): String? = getPriceText(goods)

    /** Whether the first month costs less than the renewals. */
    @JvmStatic
    fun hasFirstMonthDiscount(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean {
        val first = goods?.firstDiscountPrice?.toDoubleOrNull() ?: return false
        val price = goods.price?.toDoubleOrNull() ?: return false
        return first < price
    }

    @JvmStatic
    fun isFirstMonthDiscount(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean = hasFirstMonthDiscount(goods)

    /** Whether the good has a hint to show next to it. */
    @JvmStatic
    fun showTips(goods: PhraseVipGoodsBean.SvipGoodsListBean?): Boolean = !goods?.custom?.hot_info.isNullOrEmpty()

    // ---- WeChat ----

    @JvmStatic
    fun isWechatInstalled(): Boolean {
        val context = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        } catch (e: Exception) {
            null
        } ?: return false
        return try {
            context.packageManager.getPackageInfo("com.tencent.mm", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isWxInstalled(): Boolean = isWechatInstalled()
}
