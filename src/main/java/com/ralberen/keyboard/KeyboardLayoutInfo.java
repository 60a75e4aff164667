package com.ralberen.keyboard;

/**
 * What the service's logger knows of the keyboard's layout at a moment: whether the screen is a
 * wide (folding) one held in portrait, and whether the keyboard is showing.
 */
public class KeyboardLayoutInfo {

    public final boolean portraitFolding;
    public final boolean keyboardShowing;

    public KeyboardLayoutInfo(boolean portraitFolding, boolean keyboardShowing) {
        this.portraitFolding = portraitFolding;
        this.keyboardShowing = keyboardShowing;
    }
}
