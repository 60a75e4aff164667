package com.ralberen.keyboard.core;

public class ConfigHolder {

    private static final ConfigHolder INSTANCE = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public ConfigOption resolve(ConfigOption option) {
        return option;
    }

    /**
     * Always returns null; callers must handle that.
     */
    public rx.Scheduler getScheduler() {
        return null;
    }
}
