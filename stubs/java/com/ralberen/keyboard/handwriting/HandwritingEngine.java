/*
 * Stand-in for the device handwriting recognizer behind HandwritingEngine (a native engine that
 * is not in the tree and not served by Maven Central). It hands the strokes that HandwriteManager
 * holds on to Debian's zinnia with its simplified-Chinese model, through the small JNI library
 * libzinniahw (stubs/native/zinniahw.c, built into target/native). zinnia reads the strokes as one
 * character in every recognition mode. Without the library the CPU counts as unsupported.
 */
package com.ralberen.keyboard.handwriting;

import java.util.ArrayList;
import java.util.List;

public class HandwritingEngine extends Handwriting {

    /** Error code of HandwriteOverlay's result handling: the engine did not start. */
    public static final int ERROR_INIT = 1;

    /** Candidates asked of the recognizer for one character. */
    private static final int MAX_CANDIDATES = 10;

    private static final boolean LIBRARY_LOADED = loadLibrary();

    private static HandwritingEngine instance;

    private volatile boolean active;
    /** The model is open in the native recognizer. */
    private boolean opened;
    /** Set by cancelRecognition: the recognition that is running reports nothing. */
    private volatile boolean cancelled;

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("zinniahw");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private static native boolean nativeOpen();

    private static native void nativeClose();

    private static native String[] nativeClassify(int[] points, int max);

    public static synchronized HandwritingEngine getInstance() {
        if (instance == null) {
            instance = new HandwritingEngine();
        }
        return instance;
    }

    /** The recognizer runs only where its native library could be loaded. */
    public boolean isCpuSupported() {
        return LIBRARY_LOADED;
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

    /**
     * Starts the recognizer afresh after a mode change (HandwriteManager.resetRecognizer); the mode
     * just set stays. zinnia keeps nothing between recognitions, so only a cancel is dropped.
     */
    @Override
    public void reset() {
        cancelled = false;
    }

    /** The strokes are held by HandwriteManager; the engine keeps none between recognitions. */
    @Override
    public void clearInput() {
    }

    /**
     * Recognizes the strokes written so far (HandwriteManager's point array) and reports the
     * candidates, best first. An engine that is not active or whose model does not open reports
     * the init error.
     */
    @Override
    public int startRecognition(RecognizeCallback handler) {
        String[] values = null;
        // Held against release(), which frees the model that the classification reads.
        synchronized (this) {
            if (active && open()) {
                cancelled = false;
                values = nativeClassify(HandwriteManager.getInstance().getStrokePointsArray(),
                        MAX_CANDIDATES);
            }
        }
        if (values == null) {
            if (handler != null) {
                handler.onResult(ERROR_INIT, null);
            }
            return ERROR_INIT;
        }
        List<CharSequence> candidates = new ArrayList<CharSequence>();
        for (String value : values) {
            candidates.add(value);
        }
        if (handler != null && !cancelled) {
            handler.onResult(0, candidates);
        }
        return 0;
    }

    private synchronized boolean open() {
        if (!opened && LIBRARY_LOADED) {
            opened = nativeOpen();
        }
        return opened;
    }

    /** Each recognition finishes when it reports, so there is nothing left to finish. */
    @Override
    public void finishRecognition() {
    }

    @Override
    public void cancelRecognition() {
        cancelled = true;
    }

    /** Frees the recognizer's model: the engine must be activated again before it recognizes. */
    public synchronized void release() {
        active = false;
        if (opened) {
            nativeClose();
            opened = false;
        }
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
