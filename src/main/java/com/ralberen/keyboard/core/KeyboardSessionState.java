package com.ralberen.keyboard.core;

/**
 * The state of one showing of the keyboard, cleared when the window hides: whether a space-voice
 * recording of this showing ended with a result (not cancelled).
 */
public class KeyboardSessionState {

    private static final KeyboardSessionState INSTANCE = new KeyboardSessionState();

    private boolean voiceFinished;

    public static KeyboardSessionState getInstance() {
        return INSTANCE;
    }

    /** A space-voice recording ended without being cancelled: its result goes to the editor. */
    public void finishVoice() {
        voiceFinished = true;
    }

    public void clear() {
        voiceFinished = false;
    }
}
