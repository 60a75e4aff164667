package com.ralberen.keyboard.handwriting;

/**
 * The name the service and the popup manager give the full-screen handwriting window, which is
 * the HandwriteOverlay popup.
 */
public final class HandwriteWindow {

    private HandwriteWindow() {
    }

    public static HandwriteOverlay getInstance() {
        return HandwriteOverlay.getInstance();
    }
}
