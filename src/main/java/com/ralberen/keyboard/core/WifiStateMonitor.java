/*
 * Keeps the current Wi-Fi SSID, BSSID and IPv4 address in a process-wide singleton. Values are
 * read once on register and again whenever a connectivity broadcast reports an available network.
 * The getters return the last stored values, which stay the string "null" until a refresh finds
 * Wi-Fi enabled.
 */
package com.ralberen.keyboard.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * WIFI状态变更
 */

public class WifiStateMonitor {

    private static WifiStateMonitor instance;

    private Context appContext;
    /**
     * WIFI的ssid
     */
    String ssid = "null";

    /**
     * WIFI的bssid
     */
    String bssid = "null";

    /**
     * WIFI的ip地址.
     */
    String ipAddress = "null";

    private WifiStateMonitor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * 接单单例方法获取单例.
     */
    public static WifiStateMonitor getInstance(Context context) {
        // Only the first caller's context is kept; later contexts are ignored.
        if (instance == null) {
            synchronized (WifiStateMonitor.class) {
                if (instance == null) {
                    instance = new WifiStateMonitor(context);
                }
            }
        }
        return instance;
    }


    /**
     * 注册广播
     */
    public void register() {
        // Refreshing first gives the getters values before any broadcast arrives.
        refreshWifiInfo();

        IntentFilter filter = new IntentFilter();
        //网络状态变化广播.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        appContext.registerReceiver(wifiReceiver, filter);
    }

    /**
     * 取消注册广播
     */
    public void unregister() {
        // Without a matching register, Android throws IllegalArgumentException here.
        appContext.unregisterReceiver(wifiReceiver);
    }

    /**
     * 广播监听类.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // A lost network triggers no refresh, so the previous values remain after a
                    // disconnect.
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        WifiStateMonitor monitor = WifiStateMonitor.getInstance(context);
                        monitor.onConnectivityChanged();
                    }
                }
            }
        }
    };

    /**
     * 刷新WIFI信息
     */
    private void refreshWifiInfo() {
        try {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // With Wi-Fi off the fields are left unchanged; getBSSID can return null, which is
                // stored as is.
                if (wifiInfo != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    // Android wraps a UTF-8 SSID in double quotes: "Home" in quotes becomes Home,
                    // and an unquoted name passes through.
                    ssid = trimQuotes(wifiInfo.getSSID(), "\"");
                    bssid = wifiInfo.getBSSID();
                    ipAddress = intToIp(wifiInfo.getIpAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConnectivityChanged() {
        refreshWifiInfo();
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Strips at most one leading and one trailing trimChar; null or empty input is returned
     * unchanged.
     */
    private String trimQuotes(String s, String trimChar) {
        if (!TextUtils.isEmpty(s)) {
            if (s.startsWith(trimChar)) {
                s = s.substring(trimChar.length());
            }
            if (s.endsWith(trimChar)) {
                s = s.substring(0, s.length() - trimChar.length());
            }
        }
        return s;
    }

    /**
     * Convert address to string format: "192.168.1.1".
     */
    public static String intToIp(int i) {
        StringBuffer sBuffer = new StringBuffer("");
        sBuffer.append(i & 0xFF).append(".").append((0xFFFF & i) >>> 8)
                .append(".").append((0xFFFFFF & i) >>> 16).append(".")
                .append(i >>> 24);
        return sBuffer.toString();
    }

}
