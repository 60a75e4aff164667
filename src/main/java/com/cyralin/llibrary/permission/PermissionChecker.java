/*
 * Checks each permission with ContextCompat and returns false at the first one that is not
 * granted; isGranted is the same check under another name.
 */
package com.cyralin.llibrary.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查。
 */
public class PermissionChecker {

    /**
     * 所给权限都已授予（没有给权限时为 true）。
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null list and an empty list both mean nothing is missing, so either gives true.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }
}
