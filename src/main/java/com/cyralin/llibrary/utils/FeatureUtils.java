package com.cyralin.llibrary.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 功能开关（按系统能力）。
 */
public class FeatureUtils {

    /**
     * 权限设置入口可用：系统有本应用的“应用详情”设置页。
     */
    public static boolean isPermissionEditorEnabled() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", ContextUtils.getContext().getPackageName(), null));
        return intent.resolveActivity(ContextUtils.getContext().getPackageManager()) != null;
    }
}
