package com.ralberen.keyboard.handwriting;

/**
 * The service's name for the handwriting settings; they are held by HandwriteManager.
 */
public final class HandwritingSettings {

    private HandwritingSettings() {
    }

    public static HandwriteManager getInstance() {
        return HandwriteManager.getInstance();
    }
}
