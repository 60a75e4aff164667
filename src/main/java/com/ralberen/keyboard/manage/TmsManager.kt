/*
 * Fetches a time value from a server URL and saves it, remembering when it last did so. updateTime
 * sends the request through ApiClient.subscribeOnIo, and a response with a positive t reaches
 * setSTMS, which stamps lastTms and writes the value to TmsStorage.
 */
package com.ralberen.keyboard.manage

import android.os.SystemClock
import com.ralberen.keyboard.core.ApiClient
import com.ralberen.keyboard.core.ApiService
import com.ralberen.keyboard.core.TmsStorage
import com.cyralin.llibrary.bean.BaseBean

class TmsManager {
    /**
     * SystemClock.elapsedRealtime in milliseconds at the last stored update; 0 until the first
     * one.
     */
    var lastTms = 0L

    companion object {
        private var mTmsManager: TmsManager? = null
        fun getIntance(): TmsManager {
            if (null == mTmsManager) {
                mTmsManager = TmsManager()
            }
            return mTmsManager as TmsManager
        }
    }


    fun updateTime(url: String) {
        try {
            ApiClient.subscribeOnIo(
                ApiClient.createService(ApiService::class.java).getTms(url),
                object : ApiClient.ResultCallback<BaseBean> {
                    override fun errCode(errCode: String) {
                    }

                    override fun response(data: BaseBean?) {
                        // A null response or a t of zero or less leaves the stored value
                        // untouched.
                        if (null != data && data.t > 0) {
                            setSTMS(data.t)
                        }
                    }

                })
        } catch (e: Exception) {
        }
    }


    fun setSTMS(stms: Long) {
        val tms = stms.toString().toLong()
        lastTms = SystemClock.elapsedRealtime()
        TmsStorage.update(tms.toString())
    }
}
