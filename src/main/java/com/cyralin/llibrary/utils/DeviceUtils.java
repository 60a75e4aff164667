package com.cyralin.llibrary.utils;

import android.os.Build;

/**
 * 设备信息。
 */
public class DeviceUtils {

    /**
     * 分区存储强制生效的系统（Android 11 起）：别的应用读不到本应用给出的文件路径，
     * 只能走分享/内容 Uri。
     */
    public static boolean isRestrictedDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
