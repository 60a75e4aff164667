/*
 * Reads the ConnectivityManager's active network. It answers false for a null context, a missing
 * service or no active network, and otherwise returns that network's isConnected().
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <Pre>
 * 网络状态
 * </Pre>
 */
public class NetworkUtils {

    /** Whether the device has a connected network now. */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
