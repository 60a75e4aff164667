/*
 * Stand-in for the device handwriting recognizer behind HandwritingEngine (a native engine that
 * is not in the tree and not served by Maven Central). It keeps the engine's state (active flag and
 * recognition mode) but recognizes nothing: a finished recognition
 * reports no candidates, and one started before the engine was activated reports the init error.
 */
package com.ralberen.keyboard.handwriting;

import java.util.ArrayList;

public class HandwritingEngine extends Handwriting {

    /** Error code of HandwriteOverlay's result handling: the engine did not start. */
    public static final int ERROR_INIT = 1;

    private static HandwritingEngine instance;

    private boolean active;

    public static synchronized HandwritingEngine getInstance() {
        if (instance == null) {
            instance = new HandwritingEngine();
        }
        return instance;
    }

    /** The stand-in has no native code, so every CPU can run it. */
    public boolean isCpuSupported() {
        return true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public int getMode() {
        return recognitionMode;
    }

    @Override
    public void setRecognitionMode(int mode) {
        recognitionMode = mode;
    }

    @Override
    public void reset() {
        recognitionMode = MODE_DEFAULT;
    }

    @Override
    public void clearInput() {
    }

    @Override
    public int startRecognition(RecognizeCallback handler) {
        if (!active) {
            if (handler != null) {
                handler.onResult(ERROR_INIT, null);
            }
            return ERROR_INIT;
        }
        // No recognizer: the strokes give no candidates.
        if (handler != null) {
            handler.onResult(0, new ArrayList<CharSequence>());
        }
        return 0;
    }

    @Override
    public void finishRecognition() {
    }

    @Override
    public void cancelRecognition() {
    }

    /** Frees the engine: it must be activated again before it recognizes. */
    public void release() {
        active = false;
    }

    @Override
    public void destroy() {
        release();
        synchronized (HandwritingEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
