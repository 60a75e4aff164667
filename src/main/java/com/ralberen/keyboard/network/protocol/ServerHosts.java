package com.ralberen.keyboard.network.protocol;

/**
 * The app's server hosts. SettingsStore.getEngineeringLairHost() falls back to the default host
 * here unless engineering mode names another one (the replacement server on this machine).
 */
public class ServerHosts {

    private static final String DEFAULT_HOST = "https://api.example";

    public static String getDefaultHost() {
        return DEFAULT_HOST;
    }
}
