package com.ralberen.keyboard;

/**
 * What the last input did next to the cursor (typed in a word, took the default or a picked
 * suggestion, a space or punctuation after it, a commit undone), so that the keyboard knows
 * whether a delete undoes the last commit and whether a period swaps with the space before it.
 */
public class InputTracker {

    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_START = 1;
    public static final int STATE_IN_WORD = 2;
    public static final int STATE_ACCEPTED_DEFAULT = 3;
    public static final int STATE_PICKED_SUGGESTION = 4;
    public static final int STATE_PUNCTUATION_AFTER_WORD = 5;
    public static final int STATE_PUNCTUATION_AFTER_ACCEPTED = 6;
    public static final int STATE_SPACE_AFTER_ACCEPTED = 7;
    public static final int STATE_SPACE_AFTER_PICKED = 8;
    public static final int STATE_UNDO_COMMIT = 9;

    private static int state = STATE_UNKNOWN;

    public static int getState() {
        return state;
    }

    /** A new input starts (the editor, the keyboard or the selection changed). */
    public static void reset() {
        state = STATE_START;
    }

    /** The typed word was replaced by the default (auto) text {@code actual}. */
    public static void onAutoText(CharSequence typed, CharSequence actual) {
        state = STATE_ACCEPTED_DEFAULT;
    }

    /** The user picked a suggestion. */
    public static void commitSuggestion(CharSequence suggestion) {
        state = STATE_PICKED_SUGGESTION;
    }

    /** A character was typed; {@code isSeparator}: it ends a word (space, punctuation, enter). */
    public static void onCharTyped(char c, boolean isSeparator) {
        boolean isSpace = c == ' ';
        switch (state) {
            case STATE_IN_WORD:
                if (isSpace || isSeparator) {
                    state = STATE_START;
                }
                break;
            case STATE_ACCEPTED_DEFAULT:
            case STATE_SPACE_AFTER_PICKED:
                if (isSpace) {
                    state = STATE_SPACE_AFTER_ACCEPTED;
                } else if (isSeparator) {
                    state = STATE_PUNCTUATION_AFTER_ACCEPTED;
                } else {
                    state = STATE_IN_WORD;
                }
                break;
            case STATE_PICKED_SUGGESTION:
                if (isSpace) {
                    state = STATE_SPACE_AFTER_PICKED;
                } else if (isSeparator) {
                    state = STATE_PUNCTUATION_AFTER_ACCEPTED;
                } else {
                    state = STATE_IN_WORD;
                }
                break;
            case STATE_UNDO_COMMIT:
                state = isSpace || isSeparator ? STATE_ACCEPTED_DEFAULT : STATE_IN_WORD;
                break;
            default:
                state = isSpace || isSeparator ? STATE_START : STATE_IN_WORD;
                break;
        }
    }

    /** A delete: right after a default was taken, it undoes that commit. */
    public static void backspace() {
        if (state == STATE_ACCEPTED_DEFAULT) {
            state = STATE_UNDO_COMMIT;
        } else if (state == STATE_UNDO_COMMIT) {
            state = STATE_IN_WORD;
        }
    }
}
