package com.cyralin.llibrary.permission;

/**
 * 权限申请结果（在主线程回调）。
 */
public interface PermissionCallback {

    /** 所申请的权限都已授予。 */
    void onGranted();

    /** 至少有一项被拒绝。 */
    void onDenied();
}
