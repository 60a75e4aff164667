package com.ralberen.keyboard.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the cloud config has loaded (or failed to). A listener added after
 * the outcome hears it at once.
 */
public class ConfigWatcher {

    public interface Listener {
        void onReady();

        void onFailed();
    }

    private static final List<Listener> listeners = new ArrayList<>();
    /** 0 still loading, 1 ready, -1 failed. */
    private static int state = 0;

    public static synchronized void addListener(Listener listener) {
        if (state == 1) {
            listener.onReady();
        } else if (state == -1) {
            listener.onFailed();
        } else {
            listeners.add(listener);
        }
    }

    /** The config loader reports that the config is in. */
    public static void notifyReady() {
        List<Listener> copy;
        synchronized (ConfigWatcher.class) {
            state = 1;
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Listener listener : copy) {
            listener.onReady();
        }
    }

    /** The config loader reports that loading failed. */
    public static void notifyFailed() {
        List<Listener> copy;
        synchronized (ConfigWatcher.class) {
            state = -1;
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Listener listener : copy) {
            listener.onFailed();
        }
    }
}
