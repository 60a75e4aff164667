/*
 * Defines a common base for payment backends and hands out one shared instance per payment type
 * from the companion, so repeated lookups reuse the same lazily created object. Subclasses supply
 * pay and release, while the base adds a watcher for the home and recent-apps keys. A caller
 * starts the watcher with registerHomeListener, and it is torn down on the first key event, when
 * the hosting FragmentActivity is destroyed, or on an explicit unregisterHomeListener call. The
 * systemKeyObserver field is the only state those paths share.
 */
package com.ralberen.keyboard.webview

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.IntentFilter
import android.support.v4.app.FragmentActivity
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.WxPayModel
import com.ralberen.keyboard.broadcastreceiver.SystemKeyObserver
import com.ralberen.keyboard.webview.pay.alipay.AliPayModel
import com.cyralin.llibrary.manager.EncryptManager

abstract class PayModel {

    companion object {
        const val ALI_PAY_MODEL = "2"
        const val WX_PAY_MODEL = "1"
        //微信支付
        private val mWxPayModel by lazy {
            WxPayModel()
        }
        //支付宝支付
        private val mAliPayModel by lazy {
            AliPayModel()
        }

        /**
         * @param type  ALI_PAY_MODEL || WX_PAY_MODEL
         */
        fun generalPayModel(type: String):PayModel{
            // Any type other than ALI_PAY_MODEL falls back to the WeChat model, including unknown
            // strings: "2" returns the Alipay instance, while "1" or "3" return the WeChat one.
            return if (type == ALI_PAY_MODEL){
                 mAliPayModel
            }else{
                 mWxPayModel
            }
        }

    }

    /**
     * Kept so unregisterHomeListener can reach the active observer, and null when none is
     * registered.
     */
    var systemKeyObserver: SystemKeyObserver? = null

    abstract fun pay(activity: Activity,
                     dingyue: String?,
                     isTrial: Boolean,
                     payContent: String,
                     orderId: String?, entranceId: String?,callback:PayResult?)

    abstract fun release()

    /**
     * 注册 Home 键广播监听
     */
    public fun registerHomeListener(activity: Activity,payType: String? , entranceId:String?) {
        try {
            // Only a FragmentActivity exposes a lifecycle here, so with a plain Activity the
            // caller must call unregisterHomeListener itself.
            if (activity is FragmentActivity) {
                activity.lifecycle?.addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun onDestroy() {
                        unregisterHomeListener()
                    }
                })
            }

            systemKeyObserver = SystemKeyObserver(activity).apply {

                addListener(object : SystemKeyObserver.HomeKeyListener {
                    override fun onRecentKey() {
                        // A null entranceId is reported as OTHER, and both key callbacks log the
                        // same event before stopping the watcher.
                        EventTracker.getInstance().track("80000335", "entry", "", "$payType", entranceId?:"OTHER", "show")
                        unregisterHomeListener()
                    }

                    override fun onHomeKey() {
                        EventTracker.getInstance().track("80000335", "entry", "", "$payType", entranceId?:"OTHER", "show")
                        unregisterHomeListener()
                    }
                })
            }

            // The receiver is registered for only the two actions added below, whose strings are
            // passed through EncryptManager.nativeBase64Decrypt before use.
            val pFilter = IntentFilter()
            pFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"))
            pFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68CWz="))

            systemKeyObserver?.registerReceiver(pFilter)


        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * 在页面销毁的时候需要取消 Home 键广播监听
     */
    public fun unregisterHomeListener() {
        try {
            // Repeated calls do nothing after the first because the field is then null. This lets
            // the key callbacks and onDestroy both call it.
            systemKeyObserver?.unregister()
            systemKeyObserver = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
