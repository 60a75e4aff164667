/*
 * Routes received broadcasts to two sets of listeners. Home-key listeners are called only when the
 * intent's "reason" extra matches one of two values, while every key listener is called on each
 * broadcast. Which broadcasts arrive is decided by the filter passed to registerReceiver.
 */
package com.ralberen.keyboard.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the system's close-dialogs broadcasts that the home and recent-apps keys send (their
 * "reason" is "homekey" or "recentapps") and tells its listeners.
 */
public class SystemKeyObserver extends BroadcastReceiver {

    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentKey();
    }

    /** Hears any of the observed broadcasts. */
    public interface KeyListener {
        void onKeyEvent();
    }

    private final Context context;
    private final List<HomeKeyListener> homeKeyListeners = new ArrayList<>();
    private final List<KeyListener> keyListeners = new ArrayList<>();
    /**
     * Set by registerReceiver so that unregister is a no-op when nothing is registered or it was
     * already called, since unregisterReceiver throws for an unknown receiver.
     */
    private boolean registered;

    public SystemKeyObserver(Context context) {
        this.context = context;
    }

    public void addListener(HomeKeyListener listener) {
        homeKeyListeners.add(listener);
    }

    public void addListener(KeyListener listener) {
        keyListeners.add(listener);
    }

    public void registerReceiver(IntentFilter filter) {
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reason may be null. Comparing from the literal side avoids a crash, and then no
        // home-key callback runs, but the key listeners still do.
        String reason = intent.getStringExtra("reason");
        // Iterates over a copy so a listener that adds another listener during its callback does
        // not break the loop.
        for (HomeKeyListener listener : new ArrayList<>(homeKeyListeners)) {
            if ("homekey".equals(reason)) {
                listener.onHomeKey();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentKey();
            }
        }
        for (KeyListener listener : new ArrayList<>(keyListeners)) {
            listener.onKeyEvent();
        }
    }
}
