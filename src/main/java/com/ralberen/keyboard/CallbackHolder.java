package com.ralberen.keyboard;

import android.view.inputmethod.EditorInfo;

/**
 * Hears the keyboard start on an editor, show, hide and finish the input; set with
 * {@link MiYuIMEService#setInputHandler(CallbackHolder)}.
 */
public interface CallbackHolder {
    void onStartInput(EditorInfo attribute, boolean restarting);

    void onKeyboardHidden();

    void onKeyboardShown();

    void onInputFinished();
}
