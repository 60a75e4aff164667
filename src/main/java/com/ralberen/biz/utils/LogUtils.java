package com.ralberen.biz.utils;

import com.ralberen.keyboard.util.DrawableUtils;

/** The fields of the business logs: each one URL-encoded, and the device and app they come from. */
public class LogUtils {

    public static String encode(String value) {
        return BizUtils.encode(value);
    }

    public static String getDyqid() {
        return BizUtils.getIdentifier();
    }

    public static String getAppVersion() {
        return DrawableUtils.getVersionName();
    }

    public static String getDeviceModel() {
        return DrawableUtils.getDeviceName();
    }
}
