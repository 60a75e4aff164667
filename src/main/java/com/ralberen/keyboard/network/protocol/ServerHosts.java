package com.ralberen.keyboard.network.protocol;

import android.preference.PreferenceManager;

import com.cyralin.llibrary.utils.ContextUtils;

/**
 * The app's server hosts. The default host is the one host setting that every URL of the app
 * uses (ApiUrls.HOST: the replacement server on this machine), else the built-in one;
 * SettingsStore.getEngineeringLairHost() falls back to it unless engineering mode names another.
 */
public class ServerHosts {

    private static final String DEFAULT_HOST = "https://api.example";

    public static String getDefaultHost() {
        return PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext())
                .getString("engineering_lair_host", DEFAULT_HOST);
    }
}
