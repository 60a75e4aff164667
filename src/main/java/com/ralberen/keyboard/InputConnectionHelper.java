package com.ralberen.keyboard;

import android.view.inputmethod.InputConnection;

/**
 * Brings the editor in line with the service before a commit.
 */
public class InputConnectionHelper {

    /**
     * The editor's composing region is closed, so the text committed next goes in at the caret and
     * replaces nothing. cursorOffset is where the service's caret sits in the typed text; with the
     * region closed there is nothing composed left for it to point into.
     */
    public static void sync(InputConnection ic, int cursorOffset) {
        ic.finishComposingText();
    }
}
