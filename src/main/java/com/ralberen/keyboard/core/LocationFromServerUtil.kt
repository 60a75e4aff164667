/*
 * Resolves a province and city, preferring the values stored in LocationPrefs and otherwise
 * requesting a position through ApiClient. A good server answer fills any empty prefs and is kept
 * in mLocationBean, so later calls in the same process can reuse it. Failed or partial answers are
 * retried a few times before the callback's failure method runs.
 */
package com.ralberen.keyboard.core

import android.text.TextUtils
import com.ralberen.biz.bean.LocationBean
import com.ralberen.biz.utils.BizUtils
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * 从服务端获取定位信息的工具类
 */
class LocationFromServerUtil {
    /**
     * 从服务端获取定位信息的接口回调接口
     */
    interface LocationResponse {
        /**
         * 获取定位信息成功
         * @param city 城市信息
         * @param province 省份信息
         */
        fun getLocationInfoResponse(city: String?, province: String?)

        /**
         * 获取定位信息失败
         */
        fun getLocationInfoFailed()
    }

    companion object {
        /**
         * The last server answer that had both a province and a city, shared by all companion
         * callers; it is a plain static field, so it is gone when the process ends.
         */
        private var mLocationBean: LocationBean? = null

        /**
         * 本地缓存中没有有效的省份或城市时，从服务端获取定位信息
         */
        fun init() {
            // Nothing is requested while location is disabled; the request made here passes no
            // callback, so its result only reaches the prefs and mLocationBean.
            if (!BizUtils.isLocationEnabled()) return
            val cacheProvince = LocationPrefs.getProvince()
            val cacheCity = LocationPrefs.getCity()
            // A stored value of the literal text "null" counts as missing, the same as an empty
            // one.
            if (TextUtils.isEmpty(cacheCity) || TextUtils.isEmpty(cacheProvince)) {
                getSvLocation(0, null)
            } else if (("null" == cacheProvince || "null" == cacheCity)) {
                getSvLocation(0, null)
            }
        }

        /**
         * 从服务端获取定位信息
         * @param requestCount 请求获取地址信息的次数
         *
         * @param locationResponse 请求定位信息回调接口
         */
        private fun getSvLocation(requestCount: Int, locationResponse: LocationResponse?) {
            // requestCount starts at 0 and each retry adds one, so at most four requests (counts 0
            // to 3) are sent; the call with count 4 reports failure instead.
            if (requestCount > 3) {
                locationResponse?.getLocationInfoFailed()
                return
            }
            val params = hashMapOf<String, String>()
            val observable = ApiClient.getCachedService(ApiService::class.java)
                .getLocation("https://position02.geo-service.example/toutiao_position/get", params)
            ApiClient.subscribeOnIo(observable, object : ApiClient.ResultCallback<LocationBean> {
                override fun response(t: LocationBean?) {
                    if (t?.position != null) {
                        val positionBean = t.position
                        val cityName: String? = positionBean?.cityname
                        val provinceName: String? = positionBean?.provname
                        // Prefs are written only while still empty, so a stored value is not
                        // replaced by a server answer, and a province alone can be saved even when
                        // the city is missing.
                        if (!TextUtils.isEmpty(provinceName) && StringUtils.isEmpty(LocationPrefs.getProvince())) {
                            LocationPrefs.setProvince(provinceName)
                        }
                        if (!TextUtils.isEmpty(cityName) && StringUtils.isEmpty(LocationPrefs.getCity())) {
                            LocationPrefs.setCity(cityName)
                        }
                        // Only an answer with both names is kept and reported; a partial answer
                        // takes the same retry path as a failed one.
                        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                            mLocationBean = t
                            locationResponse?.getLocationInfoResponse(cityName, provinceName)
                        } else {
                            getSvLocation(requestCount + 1, locationResponse)
                        }
                    } else {
                        getSvLocation(requestCount + 1, locationResponse)
                    }
                }

                // Errors are retried with the same counter and share the four-request limit.
                override fun errCode(errorMsg: String?) {
                    getSvLocation(requestCount + 1, locationResponse)
                }

            })
        }

        /**
         * 获取服务器返回定位信息
         */
        private fun getCacheLocationInfo(locationResponse: LocationResponse?) {
            // Reports the kept answer when it has both names; otherwise it starts a new request
            // chain at count 0, so each call here can send up to four requests.
            val positionBean = mLocationBean?.position
            if (positionBean == null) {
                getSvLocation(0, locationResponse)
                return
            } else {
                val cityName = positionBean.cityname
                val provinceName = positionBean.provname
                if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(provinceName)) {
                    locationResponse?.getLocationInfoResponse(cityName, provinceName)
                } else {
                    getSvLocation(0, locationResponse)
                }
            }
        }

        /**
         * 获取定位信息
         * @param locationResponse 获取定位信息的回调接口
         */
        fun getLocationInfo(locationResponse: LocationResponse?) {
            val cacheProvince = LocationPrefs.getProvince()
            val cacheCity = LocationPrefs.getCity()
            // Lookup order is LocationPrefs first, then the kept server answer, then a new
            // request.
            if (!TextUtils.isEmpty(cacheCity) && !TextUtils.isEmpty(cacheProvince) && "null" != cacheProvince && "null" != cacheCity) {
                locationResponse?.getLocationInfoResponse(cacheCity, cacheProvince)
            } else {
                getCacheLocationInfo(locationResponse)
            }
        }
    }
}
