package com.ralberen.biz.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * The installed app: its version, its install id and whether this is the main process.
 */
public class AppInfoUtils {

    /** Kept in the main process's store; empty until an id is given to this install. */
    static final String KEY_INSTALL_ID = "Main_install_id";

    /** The version name of the installed package. */
    public static String getAppVersion() {
        Context context = ContextUtils.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The process is the app's main process (its name is the package name). */
    public static boolean isMainProcess() {
        return !AppUtils.isSubProcess(ContextUtils.getContext());
    }

    /** The id of this install, "" while none has been stored. */
    public static String getInstallId() {
        return CacheHelper.getProcessString(ContextUtils.getContext(), KEY_INSTALL_ID, "");
    }
}
