/*
 * Decides, each time the keyboard window shows, whether to warn a logged-out user who is on a VIP
 * theme or to fetch and show a VIP coupon bubble, and restores the default theme when the window
 * hides. onWindowShow starts requestVipCoupon, which submits COUPON_LIST through a binder business
 * client. Its callback parses the JSON into VipCouponBean entries, carries each known coupon's
 * state across by couponId, and replaces the cached list. Later shows call tryShowCoupon, which
 * takes the first available coupon and marks it used. Shared state is the cached list, two
 * timestamps and an in-flight flag.
 */
package com.ralberen

import com.ralberen.biz.IBussinessCallback
import android.os.Bundle
import com.ralberen.keyboard.CandidateViewTopContainer
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BizClientProvider
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.GoldTipPopup
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.theme.ThemeManager
import com.cyralin.image.isValid
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject

object KeyboardVipHelper {

    /**
     * Cached coupons. They are replaced only when the server yields a non-empty parsed list, and
     * cleared when the response's data array is missing or empty.
     */
    private val mCouponList = ArrayList<VipCouponBean>()

    /**
     * Set only after a response parses as JSON, even when its code is non-zero. If the transport
     * fails it stays at its old value, and at 0 the next logged-in show requests again.
     */
    private var mLastRequestCouponTime: Long = 0

    /**
     * Blocks overlapping requests. It is cleared by either callback or by requestTimeOutRunnable.
     */
    private var mCouponRequesting: Boolean = false

    /**
     * 为 true 时，在键盘隐藏时恢复默认皮肤
     */
    private var mNeedResetDefaultTheme: Boolean = false

    @Volatile
    private var mLastShowCouponTime: Long = 0

    fun onWindowHide() {
        // The flag is set through a posted runnable in onWindowShow, so the reset happens on the
        // first hide after that runnable has run.
        if (mNeedResetDefaultTheme) {
            ThemeManager.resetDefaultTheme()
            mNeedResetDefaultTheme = false
        }
    }

    /**
     * Clears the in-flight flag if neither callback arrives within 15 seconds, so a lost reply
     * cannot block every later request.
     */
    private val requestTimeOutRunnable: Runnable = Runnable { mCouponRequesting = false }

    /**
     * 1.使用会员皮肤但未登录时，标记在键盘隐藏后恢复默认皮肤
     * 2.已登录且今天还没请求过优惠券时，请求优惠券列表
     * 3.今天还没显示过优惠券且没有可用优惠券时，距上次请求超过6小时则重新请求
     */
    fun onWindowShow(container: CandidateViewTopContainer?) {
        FontUtils.onLoginStateChanged(LoginHelper.isLogin())
        if (ThemeManager.isVipTheme() && !LoginHelper.isLogin()) {
            val popup = GoldTipPopup()
            popup.type = 5
            popup.action = "go_web"
            popup.url = VipIntroductionManager.getInstance().vipIntroductionUrl
            popup.content = "您的会员已过期，将恢复默认皮肤 ~"
            popup.buttonText = "点击续费"
            popup.show(false)
            // With a null container the flag is never set, so the theme is not reset on hide.
            container?.post { mNeedResetDefaultTheme = true }
        } else {
            if (LoginHelper.isLogin(AppUtils.getContext())) {
                if (!DateUtils.isToday(mLastRequestCouponTime)) {
                    requestVipCoupon()
                } else if (!DateUtils.isToday(mLastShowCouponTime) && !tryShowCoupon(container)) {
                    // 6 * 3600 * 1000 = 21,600,000 ms. A request made 7 hours earlier today
                    // therefore triggers a new one, and one made 5 hours earlier does not.
                    if (System.currentTimeMillis() - mLastRequestCouponTime > 6 * 3600 * 1000) {
                        requestVipCoupon()
                    }
                }
            }
        }
    }

    // 显示优惠券气泡，调用方已做过登录判断
    private fun tryShowCoupon(container: CandidateViewTopContainer?): Boolean {
        val couponBean = getShowCouponBean()
        if (couponBean != null) {
            val popup = GoldTipPopup()
            popup.type = 5
            popup.action = "go_web"
            popup.url = VipIntroductionManager.getInstance().vipIntroductionUrl
            popup.isCouponReward = true
            popup.content = "恭喜获得一张" + couponBean.title
            popup.buttonText = "点击领取"
            popup.show(false)
            // With a null container the show time is never recorded, so another coupon can be
            // shown later the same day.
            container?.post { mLastShowCouponTime = System.currentTimeMillis() }
            return true
        }
        return false
    }

    // 返回第一张可用的优惠券并将其标记为已使用
    private fun getShowCouponBean(): VipCouponBean? {
        (if (mCouponList.size > 0) mCouponList else null)?.forEach { item ->
            if (item.isAvailable) {
                // The coupon is marked used before the popup appears, so the next call skips it.
                item.markUsed()
                return item
            }
        }
        return null
    }

    private fun requestVipCoupon() {
        if (mCouponRequesting) return
        mCouponRequesting = true
        // If no client is returned or its binder is dead, nothing is sent, but the timeout below
        // is still posted and the flag stays true until it fires.
        BizClientProvider.getBusiness(AppUtils.getAppContext())?.run {
            if (asBinder().isBinderAlive) {
                try {
                    submitWithFlag(ApiUrls.COUPON_LIST, HashMap(), true, object : IBussinessCallback.Stub() {
                        override fun onBundleResult(result: Bundle?) {
                            mCouponRequesting = false
                            AppUtils.getHandler().removeCallbacks(requestTimeOutRunnable)
                            val res = result?.getString("result") ?: return
                            if (res.isValid()) {
                                val data = try {
                                    JSONObject(res)
                                } catch (e: Exception) {
                                    BugTagsManager.getInstance().sendException(e)
                                    return
                                }
                                mLastRequestCouponTime = System.currentTimeMillis()
                                val code = data.optInt("code", -1)
                                // A non-zero code keeps the previous cached list.
                                if (code != 0) return
                                val dataArray = data.optJSONArray("data")
                                val length = dataArray?.length() ?: 0
                                if (dataArray == null || length == 0) {
                                    mCouponList.clear()
                                    return
                                }
                                val serverList = ArrayList<VipCouponBean>()
                                parseVipCouponBean(length, dataArray, serverList)
                                filterShowList(serverList)
                            }
                        }

                        override fun onResultMessage(reason: String?) {
                            AppUtils.getHandler().removeCallbacks(requestTimeOutRunnable)
                            mCouponRequesting = false
                        }
                    })
                } catch (e: Exception) {
                    BugTagsManager.getInstance().sendException(e)
                }
            }
        }
        // Posted whether or not the submission happened. Each callback removes it.
        AppUtils.getHandler().postDelayed(requestTimeOutRunnable, 15 * 1000L)
    }

    private fun filterShowList(serverList: ArrayList<VipCouponBean>) {
        // An empty parsed list, for example when every entry was skipped, leaves the old cache
        // untouched. If old A was used and the server returns A and B, the new A keeps its used
        // state and B stays fresh.
        if (serverList.size > 0) {
            if (mCouponList.size > 0) {
                mCouponList.forEach { oldItem ->
                    serverList.forEach { newItem ->
                        if (oldItem.couponId == newItem.couponId) {
                            newItem.state = oldItem.state
                        }
                    }
                }
            }
            mCouponList.clear()
            mCouponList.addAll(serverList)
        }
    }

    private fun parseVipCouponBean(length: Int, dataArray: JSONArray, serverList: ArrayList<VipCouponBean>) {
        var dataJson: JSONObject?
        for (i in 0 until length) {
            // An entry is skipped if it is not an object or if its coupon_id or title fails
            // isValid.
            dataJson = dataArray.optJSONObject(i) ?: continue
            val couponId = dataJson.optString("coupon_id")?.takeIf { it.isValid() } ?: continue
            val title = dataJson.optString("title")?.takeIf { it.isValid() } ?: continue
            serverList.add(VipCouponBean(couponId, title))
        }
    }

}
