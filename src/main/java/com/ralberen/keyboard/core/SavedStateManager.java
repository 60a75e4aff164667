package com.ralberen.keyboard.core;

import android.os.Bundle;

/**
 * <Pre>
 * 持久化状态: the state the system saved for the welcome screen before it ended the process,
 * handed back when the screen is made again.
 * </Pre>
 */
public class SavedStateManager {

    private static final SavedStateManager instance = new SavedStateManager();

    private final Bundle state = new Bundle();

    public static SavedStateManager getInstance() {
        return instance;
    }

    /** Takes over the saved state; a fresh start (no saved state) clears what was kept. */
    public synchronized void restoreState(Bundle savedInstanceState) {
        state.clear();
        if (savedInstanceState != null) {
            state.putAll(savedInstanceState);
        }
    }
}
