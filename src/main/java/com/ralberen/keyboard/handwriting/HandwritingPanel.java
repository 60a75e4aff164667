package com.ralberen.keyboard.handwriting;

/**
 * The service's name for the handwriting writing panel, which is the HandwriteOverlay popup.
 */
public final class HandwritingPanel {

    private HandwritingPanel() {
    }

    public static HandwriteOverlay getInstance() {
        return HandwriteOverlay.getInstance();
    }
}
