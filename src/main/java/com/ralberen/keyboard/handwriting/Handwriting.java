/*
 * Defines what a handwriting recognizer provides: mode and state constants, a recognition mode
 * field, and lifecycle methods to reset, clear input, start, finish and cancel recognition. It
 * also declares a callback that delivers an error code with a candidate list.
 */
package com.ralberen.keyboard.handwriting;

import java.util.List;

/**
 * Base class of a handwriting recognizer.
 */
public abstract class Handwriting {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_WRITING = 2;

    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_CANCELLED = 4;
    public static final int STATE_TIMEOUT = 3;

    public int recognitionMode;

    /**
     * HandwriteOverlay receives this on its background thread and forwards both values to the UI
     * thread.
     */
    public interface RecognizeCallback {
        void onResult(int errorCode, List<CharSequence> candidates);
    }

    public abstract boolean isActive();

    public abstract int getMode();

    public abstract void setRecognitionMode(int mode);

    public abstract void reset();

    public abstract void clearInput();

    /**
     * Returns null unless a subclass overrides it.
     */
    public String[] getLanguages() {
        return null;
    }

    public abstract int startRecognition(RecognizeCallback handler);

    public abstract void finishRecognition();

    public abstract void cancelRecognition();

    public abstract void destroy();
}
