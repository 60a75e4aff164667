package com.ralberen.keyboard.core;

import com.ralberen.keyboard.CandidateViewTopContainer;
import com.ralberen.keyboard.theme.BaseTheme;

/**
 * Puts the current theme on the candidate bar, and keeps the shift of the game keyboard's window
 * that the service adds to its insets.
 */
public final class CandidateThemeApplier {

    /** Top of the game keyboard's window (its layout y), set when the window is laid out. */
    public static int windowY;
    /** Added to the visible top insets while the game keyboard shows. */
    public static int extraInset;

    private CandidateThemeApplier() {
    }

    /** The candidate bar takes the loaded theme: its items, backgrounds and transparency. */
    public static void apply(CandidateViewTopContainer container) {
        extraInset = GameKeyboardController.gameModeEnabled ? windowY : 0;
        if (container == null) {
            return;
        }
        container.reloadTheme();
        container.setBackgroundAlpha(BaseTheme.candidateAlphaPercent);
    }
}
