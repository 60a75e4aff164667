/*
 * Holds one shared instance whose resolve returns the given action unchanged and whose
 * getScheduler returns null.
 */
package com.ralberen.keyboard.core;

import rx.functions.Action0;

public class ConfigHolder {

    private static final ConfigHolder INSTANCE = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public Action0 resolve(Action0 option) {
        return option;
    }

    public rx.Scheduler getScheduler() {
        return null;
    }
}
