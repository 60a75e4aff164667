package com.ralberen.keyboard;

import com.ralberen.keyboard.core.EventTracker;

/**
 * <Pre>
 * 文本键输入统计: a letter of the input alphabet that came from a text key (not a typed key).
 * </Pre>
 * The service types such a letter like a key press; the input is handed to {@link EventTracker}.
 */
public class SymbolInputRecorder {
    /** Event id of a letter input through a text key (the field is the letter). */
    public static final String ID_TEXT_KEY_LETTER = "text_key_letter";

    public static void record(CharSequence text) {
        EventTracker.getInstance().track(ID_TEXT_KEY_LETTER, text);
    }
}
