package com.ralberen.keyboard.core;

import android.preference.PreferenceManager;

import com.cyralin.llibrary.utils.ContextUtils;

/**
 * <Pre>
 * 版本更新状态
 * </Pre>
 */
public class AppUpdateState {
    /** The setting that marks a newer app version as found (SettingsStore.KEY_NEW_VERSION_FOUND). */
    private static final String KEY_NEW_VERSION_FOUND = "new_version_found";

    /** Whether a newer version of the app was found and not yet installed. */
    public static boolean hasUpdateFlag() {
        return PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext())
                .getBoolean(KEY_NEW_VERSION_FOUND, false);
    }
}
