/*
 * Holds the activity class names under which the hot-start splash ad is suppressed, starting with
 * the image clip screen; isIgnoreHotSplashAd tests the top running activity against this list.
 */
package com.ralberen.keyboard.manage

import android.app.Activity
import com.donkingliang.imageselector.ClipImageActivity
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.RunningActivityManager
import kotlin.jvm.JvmStatic

/**
 * 热启动广告白名单设置
 */
object HotSplashAdWhiteListManager {

    /**
     * 当前Activity显示时不显示热启动广告的类名白名单
     */
    private val WHITE_CLASS_LIST: MutableMap<String, Boolean> by lazy {
        // Used as a set: only keys are ever checked, and every stored value is true.
        val map = LinkedHashMap<String, Boolean>()
        map[ClipImageActivity::class.java.name] = true
        map
    }

    /**
     * 添加一个不显示热开屏广告的界面
     */
    fun <T : Activity> addIgnoreClass(clazz: Class<T>?): Unit? {
        return clazz?.let {
            WHITE_CLASS_LIST[it.name] = true
        }
    }

    /**
     * 删除一个不显示热开屏广告的界面
     */
    fun removeIgnoreClass(clazz: Class<*>?): Boolean? {
        // Returns null when clazz is null or was not listed, otherwise true.
        return clazz?.let {
            WHITE_CLASS_LIST.remove(clazz.name)
        }
    }

    @JvmStatic
    fun isIgnoreHotSplashAd(): Boolean {
        // A missing or finishing top activity never suppresses the ad.
        val activity = RunningActivityManager.getInstance().topActivity ?: return false
        if (AppUtils.isActivityFinishing(activity)) {
            return false
        }
        return WHITE_CLASS_LIST.containsKey(activity.javaClass.name)
    }

}
