package com.ralberen.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;

/**
 * Records the start of input: the editor of the last onStartInput, the editor and time of the last
 * input view started on it, and the editor's text around the caret after each selection change.
 */
public class InputStartListener {

    private final Context context;
    private EditorInfo editorInfo;
    private boolean restarting;
    private long inputStartTime;
    private String editorText;

    public InputStartListener(Context context) {
        this.context = context;
    }

    /** The service's onStartInput: a new editor is bound (restarting: the same one again). */
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        this.editorInfo = attribute;
        this.restarting = restarting;
    }

    /** The service's onStartInputView: typing starts in the editor. */
    public void onInputStart(EditorInfo attribute, boolean restarting) {
        this.editorInfo = attribute;
        this.restarting = restarting;
        this.inputStartTime = SystemClock.uptimeMillis();
        this.editorText = null;
    }

    /** The caret or the text moved: the editor's text as it is now. */
    public void onSelectionUpdate(Context context, String text) {
        this.editorText = text;
    }
}
