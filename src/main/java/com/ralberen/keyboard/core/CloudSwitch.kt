package com.ralberen.keyboard.core

import android.content.Context
import android.net.ConnectivityManager
import com.cyralin.llibrary.utils.ContextUtils

/**
 * Whether the network (and so cloud input) can be used. [isEnabled] is the state read by the
 * latest [update]; [isNetworkConnected] and [isWifiConnected] read the state now.
 */
object CloudSwitch {
    @JvmStatic
    var isEnabled: Boolean = false
        private set

    /** Reads the network state again, as the keyboard window opens. */
    @JvmStatic
    fun update() {
        isEnabled = isNetworkConnected()
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean {
        val manager = ContextUtils.getContext()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isWifiConnected(): Boolean {
        val manager = ContextUtils.getContext()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        return info?.isConnected == true && info.type == ConnectivityManager.TYPE_WIFI
    }
}
