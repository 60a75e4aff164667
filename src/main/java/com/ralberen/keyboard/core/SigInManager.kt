/*
 * Tracks whether the logged-in user has signed in today, using two process-wide cache entries: a
 * status flag and the time of the last sign-in in milliseconds. needToSign only reflects the
 * current day after checkSignStatus has cleared a stale flag. remoteGetSigInRecord fetches the
 * record from the server, logs the user out on timeout, records a sign-in the server reports, and
 * hands the bean to the listener as JSON. The uploadSignInLog overloads forward to EventTracker.
 */
package com.ralberen.keyboard.core

import android.content.Context
import com.ralberen.biz.bean.SignRecordBean
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.cache.CacheUtils

class SigInManager {

    companion object {
        private var mContext: Context? = null

        private var sInstance: SigInManager? = null

        /**
         * Every caller gets the same instance; each call replaces the stored context.
         */
        fun getInstance(context: Context): SigInManager {
            if (sInstance == null) {
                sInstance = SigInManager()
            }
            mContext = context
            return sInstance as SigInManager
        }
    }

    // 签到
    fun checkSignStatus() {
        val signTime = CacheUtils.getProcessLong(ContextUtils.getAppContext(), "sigin", 0L)
        val isToday = DateUtils.isToday(signTime)
        // Both entries are cleared when the last sign-in time does not fall on today.
        if (!isToday) {
            // 重置签到信息
            resetSignStatus()
        }
    }

    // 是否需要签到
    fun  needToSign(): Boolean {
        // A logged-out user never needs to sign, whatever the cached flag says.
        return LoginHelper.isLogin(ContextUtils.getAppContext()) && !CacheUtils.getProcessBoolean(ContextUtils.getAppContext(), "sigin_status", false)
    }

    // 是否显示签到图标
    fun needShowSignIcon(): Boolean {
        return needToSign()
    }
    // 重置签到信息
    fun resetSignStatus() {
        // 重置登录签到信息
        CacheUtils.putProcessBoolean(ContextUtils.getAppContext(), "sigin_status", false)
        CacheUtils.putProcessLong(ContextUtils.getAppContext(), "sigin", 0L)
    }

    // 设置签到状态
    fun setSignStatus(status: Boolean) {
        try {
            CacheUtils.putProcessBoolean(ContextUtils.getAppContext(), "sigin_status", status)
            // Only a true status stamps the time; passing false leaves the previous timestamp in
            // place.
            if (status) {
                CacheUtils.putProcessLong(ContextUtils.getAppContext(), "sigin", System.currentTimeMillis())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 获取签到记录
    fun remoteGetSigInRecord(url: String, params: Map<String, String>?, listener: SigInRequestListener?) {

        // With null params no request is sent and the listener is never called.
        if (params != null) {
            ApiClient.requestWithRetry(0, ApiClient.getService(ApiService::class.java).getSignInRecord(url, params), object : ApiClient.ResultCallback<SignRecordBean> {
                override fun response(o: SignRecordBean?) {
                    handleRecord(o)
                }

                fun handleRecord(bean: SignRecordBean?) {
                    // A null response returns early, and the listener is not notified.
                    if (bean == null) {
                        return
                    }
                    if (bean.isLogInTimeout) {
                        LoginHelper.logout()
                    }
                    // The status is only written when the local flag is still false, so an
                    // existing sign-in time is not moved forward.
                    if (bean.isClock && !CacheUtils.getProcessBoolean(ContextUtils.getAppContext(), "sigin_status", false)) {
                        // 设置签到状态
                        setSignStatus(true)
                    }
                    // The listener is notified even when the user has just been logged out above.
                    listener?.onRequestSuccessed(JsonUtils.toJson(bean))
                }

                override fun errCode(errCode: String?) {
                    listener?.onRequestError(errCode)
                }
            })
        }
    }

    fun uploadSignInLog(entryid: String?, entry: String?, actid: String?, type: String?) {
        // Passes an empty materialid; the type goes last in the tracker call.
        EventTracker.getInstance().track(entryid, entry, actid, "", type)
    }

    fun uploadSignInLog(entryid: String?, entry: String?, actid: String?, type: String?, materialid: String?) {
        EventTracker.getInstance().track(entryid, entry, actid, materialid, type)
    }

    interface SigInRequestListener {
        fun onRequestSuccessed(result: String?)
        fun onRequestError(error: String?)
    }
}
