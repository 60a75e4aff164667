package com.ralberen.keyboard.core;

import android.view.inputmethod.EditorInfo;

/**
 * Keeps the editor that the keyboard was last shown on, and in which editor the input language
 * was last switched, so that a language switch is tied to the app it was made in.
 */
public class EditorInfoTracker {

    private static EditorInfoTracker instance;

    private String packageName;
    private String languageChangedIn;

    public static synchronized EditorInfoTracker getInstance() {
        if (instance == null) {
            instance = new EditorInfoTracker();
        }
        return instance;
    }

    /** The keyboard is shown on {@code editorInfo} (null: no editor). */
    public void update(EditorInfo editorInfo) {
        packageName = editorInfo == null ? null : editorInfo.packageName;
    }

    /** The engine switched its language while the current editor was shown. */
    public void onLanguageChanged() {
        languageChangedIn = packageName;
    }
}
