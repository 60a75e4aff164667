package com.ralberen.keyboard.network.protocol;

import com.ralberen.keyboard.core.ApiUrls;

/**
 * The app's server hosts. The default host is the one host setting that every URL of the app
 * uses (ApiUrls.HOST: the replacement server on this machine), else the built-in one;
 * SettingsStore.getEngineeringLairHost() falls back to it unless engineering mode names another.
 */
public class ServerHosts {

    public static final String DEFAULT_HOST = "https://api.example";

    public static String getDefaultHost() {
        return ApiUrls.HOST;
    }
}
