package com.ralberen.keyboard.core;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.ralberen.keyboard.MiYuIMEService;

/**
 * Reads the whole text of the field the keyboard is typing into (for the "add this word" popup).
 */
public class TextEditProvider {

    private static final TextEditProvider instance = new TextEditProvider();

    public static TextEditProvider getInstance() {
        return instance;
    }

    /**
     * The editor's text, or null when there is no editor or it gives none.
     */
    public CharSequence getEditText() {
        MiYuIMEService service = MiYuIMEService.getInstance();
        if (service == null) {
            return null;
        }
        InputConnection ic = service.getCurrentInputConnection();
        if (ic == null) {
            return null;
        }
        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        return extracted == null ? null : extracted.text;
    }
}
